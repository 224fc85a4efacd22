/*
 * Extends the single-layout list adapter so that each row can use its own layout, chosen by the
 * ListMultiTypeSupport strategy passed to the constructor. The strategy supplies the type count,
 * each row's type and its layout id. getView binds every row through the same convert callback
 * that subclasses implement.
 */
package com.elvalia.yiban.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public abstract class ListMultiCommonAdapter<T> extends ListCommonAdapter<T> {

	protected ListMultiTypeSupport<T> mListMultiTypeSupport;

	public ListMultiCommonAdapter(Context context, List<T> datas,
								  ListMultiTypeSupport<T> listMultiTypeSupport) {
		// -1 is passed as the layout id because getView takes each row's layout from the strategy.
		super(context, -1, datas);

		mListMultiTypeSupport = listMultiTypeSupport;
		// A null strategy is rejected here, so unless a subclass reassigns the field, the null
		// checks below take the strategy branch.
		if (mListMultiTypeSupport == null) {
			throw new IllegalArgumentException("the mListMultiTypeSupport can not be null.");
		}
	}

	@Override
	public int getViewTypeCount() {
		return mListMultiTypeSupport != null ? mListMultiTypeSupport
				.getViewTypeCount() : super.getViewTypeCount();
	}

	@Override
	public int getItemViewType(int position) {
		return mListMultiTypeSupport != null ? mListMultiTypeSupport
				.getItemViewType(position, mDatas.get(position))
				: super.getItemViewType(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int layoutId;
		if (mListMultiTypeSupport == null) {
			return super.getView(position, convertView, parent);
		} else {
			layoutId = mListMultiTypeSupport.getLayoutId(position,
					getItem(position));
			// ViewHolder.get receives the recycled view together with the layout id the strategy
			// chose for this position.
			ViewHolder viewHolder = ViewHolder.get(mContext, convertView, parent,
					layoutId, position);
			convert(viewHolder, getItem(position));
			return viewHolder.getConvertView();
		}
	}
}
