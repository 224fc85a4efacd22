/*
 * Turns each list element into a row by reusing a recycled row's ViewHolder or inflating a new
 * one, then letting the subclass fill it in; getItemId is simply the position.
 */
package com.elvalia.yiban.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * ListView/GridView adapter over a list, one layout per row; subclasses bind a row in convert.
 */
public abstract class ListCommonAdapter<T> extends BaseAdapter {

	protected Context mContext;
	protected List<T> mDatas;
	protected final int mItemLayoutId;

	public ListCommonAdapter(Context context, int itemLayoutId, List<T> datas) {
		mContext = context;
		mItemLayoutId = itemLayoutId;
		mDatas = datas;
	}

	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public T getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// ViewHolder.get inflates and tags a new row when convertView is null and otherwise reads
		// the holder from the tag, so a recycled view must have come from this adapter.
		ViewHolder viewHolder = ViewHolder.get(mContext, convertView, parent, mItemLayoutId, position);
		if (convertView == null) {
			onConvertViewCreated(viewHolder.getConvertView());
		}
		convert(viewHolder, getItem(position));
		return viewHolder.getConvertView();
	}

	/**
	 * 新建的行视图，在第一次绑定之前调用
	 */
	protected void onConvertViewCreated(View convertView) {
	}

	public abstract void convert(ViewHolder holder, T t);
}
