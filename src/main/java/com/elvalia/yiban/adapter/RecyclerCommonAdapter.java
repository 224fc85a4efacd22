/*
 * Every row uses one layout. onCreateViewHolder inflates it and attaches click handlers once per
 * holder, onBindViewHolder records the data position and calls convert, and a click reads that
 * recorded position to find the element it reports.
 */
package com.elvalia.yiban.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * RecyclerView adapter over a list, one layout per row; subclasses bind a row in convert.
 */
public abstract class RecyclerCommonAdapter<T> extends RecyclerView.Adapter<ViewHolder> {

	protected Context mContext;
	protected int mLayoutId;
	protected List<T> mDatas;
	private OnItemClickListener<T> mOnItemClickListener;

	public RecyclerCommonAdapter(Context context, int layoutId, List<T> datas) {
		mContext = context;
		mLayoutId = layoutId;
		mDatas = datas;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Passing a null convertView means a new row is always inflated here; its position stays
		// -1 until the first bind.
		ViewHolder holder = ViewHolder.get(mContext, null, parent, mLayoutId, -1);
		setListener(parent, holder, viewType);
		return holder;
	}

	/**
	 * The listener gets the bound item and the holder's adapter position, which counts the rows
	 * of a wrapping adapter (e.g. HeaderAndFooterWrapper's headers) too.
	 */
	protected void setListener(final ViewGroup parent, final ViewHolder holder, int viewType) {
		holder.getConvertView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener field is read at click time, so setOnItemClickListener also works
				// for holders created earlier; with no listener set, a long click returns false
				// and is not consumed.
				if (mOnItemClickListener != null) {
					mOnItemClickListener.onItemClick(parent, v, mDatas.get(holder.getItemPosition()), holder.getAdapterPosition());
				}
			}
		});
		holder.getConvertView().setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (mOnItemClickListener != null) {
					return mOnItemClickListener.onItemLongClick(parent, v, mDatas.get(holder.getItemPosition()), holder.getAdapterPosition());
				}
				return false;
			}
		});
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		// The click handlers index mDatas with this value, so it must be set before any click on
		// the row.
		holder.mPosition = position;
		convert(holder, mDatas.get(position));
	}

	@Override
	public int getItemCount() {
		return mDatas.size();
	}

	public void setOnItemClickListener(OnItemClickListener<T> onItemClickListener) {
		mOnItemClickListener = onItemClickListener;
	}

	public abstract void convert(ViewHolder holder, T t);
}
