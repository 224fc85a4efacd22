/*
 * Extends the single-layout recycler adapter so that rows can use different layouts, chosen by a
 * RecyclerMultiTypeSupport strategy. getItemViewType asks the strategy for each row's type.
 * onCreateViewHolder turns that type into a layout id, builds the holder and passes it to
 * setListener along with the type.
 */
package com.elvalia.yiban.adapter;

import android.content.Context;
import android.view.ViewGroup;

import java.util.List;

public abstract class RecyclerMultiCommonAdapter<T> extends RecyclerCommonAdapter<T> {

	protected RecyclerMultiTypeSupport<T> mRecyclerMultiTypeSupport;

	public RecyclerMultiCommonAdapter(Context context, List<T> datas,
			RecyclerMultiTypeSupport<T> recyclerMultiTypeSupport) {
		// -1 is passed as the layout id because onCreateViewHolder takes layouts from the
		// strategy.
		super(context, -1, datas);

		mRecyclerMultiTypeSupport = recyclerMultiTypeSupport;
		if (mRecyclerMultiTypeSupport == null) {
			throw new IllegalArgumentException("the mRecyclerMultiTypeSupport can not be null.");
		}
	}

	@Override
	public int getItemViewType(int position) {
		return mRecyclerMultiTypeSupport != null ? mRecyclerMultiTypeSupport
				.getItemViewType(position, mDatas.get(position))
				: super.getItemViewType(position);
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		ViewHolder holder;
		int layoutId;
		if (mRecyclerMultiTypeSupport == null) {
			return super.onCreateViewHolder(parent, viewType);
		} else {
			// The layout depends only on the view type, not the position, so rows of the same type
			// share a layout.
			layoutId = mRecyclerMultiTypeSupport.getLayoutId(viewType);
			// The holder is built with no recycled view and position -1, because no row position
			// is given when holders are created here.
			holder = ViewHolder.get(mContext, null, parent, layoutId, -1);
			setListener(parent, holder, viewType);
			return holder;
		}
	}
}
