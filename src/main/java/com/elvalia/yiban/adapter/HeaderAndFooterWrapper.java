/*
 * Lays out an adapter's positions as headers first, then the wrapped adapter's rows, then footers,
 * and routes each RecyclerView call by the range a position falls in. Each header or footer has a
 * view type equal to its key in a SparseArray, so onCreateViewHolder can tell it from an inner row
 * by lookup. Inner rows are created and bound by the wrapped adapter, with the header count
 * subtracted from the position.
 */
package com.elvalia.yiban.adapter;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

/**
 * Wraps a RecyclerView adapter and shows header views before and footer views after its rows.
 */
public class HeaderAndFooterWrapper extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	/**
	 * Header keys start here and footer keys start at BASE_ITEM_TYPE_FOOTER. The wrapped adapter's
	 * own view types must not equal any key in use, or onCreateViewHolder would hand out a header
	 * or footer view instead of an inner row.
	 */
	private static final int BASE_ITEM_TYPE_HEADER = 100000;
	private static final int BASE_ITEM_TYPE_FOOTER = 200000;

	private SparseArray<View> mHeaderViews = new SparseArray<View>();
	private SparseArray<View> mFootViews = new SparseArray<View>();
	private RecyclerView.Adapter mInnerAdapter;

	public HeaderAndFooterWrapper(RecyclerView.Adapter adapter) {
		mInnerAdapter = adapter;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		if (mHeaderViews.get(viewType) != null) {
			return new ViewHolder(parent.getContext(), mHeaderViews.get(viewType), -1);
		} else if (mFootViews.get(viewType) != null) {
			return new ViewHolder(parent.getContext(), mFootViews.get(viewType), -1);
		}
		return mInnerAdapter.onCreateViewHolder(parent, viewType);
	}

	@Override
	public int getItemViewType(int position) {
		// Example: 2 headers, 5 inner rows and 1 footer give 8 positions. Positions 0 and 1 map to
		// types 100000 and 100001, 2 to 6 map to inner rows 0 to 4, and 7 maps to type 200000.
		if (position < getHeadersCount()) {
			return mHeaderViews.keyAt(position);
		} else if (position >= getHeadersCount() + getRealItemCount()) {
			return mFootViews.keyAt(position - getHeadersCount() - getRealItemCount());
		}
		return mInnerAdapter.getItemViewType(position - getHeadersCount());
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		if (position < getHeadersCount() || position >= getHeadersCount() + getRealItemCount()) {
			return;
		}
		mInnerAdapter.onBindViewHolder(holder, position - getHeadersCount());
	}

	@Override
	public int getItemCount() {
		return getHeadersCount() + getRealItemCount() + mFootViews.size();
	}

	@Override
	public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
		super.onViewAttachedToWindow(holder);
		int position = holder.getLayoutPosition();
		// 头尾在瀑布流里占满一行
		if (position < getHeadersCount() || position >= getHeadersCount() + getRealItemCount()) {
			ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
			if (lp instanceof StaggeredGridLayoutManager.LayoutParams) {
				((StaggeredGridLayoutManager.LayoutParams) lp).setFullSpan(true);
			}
		}
	}

	public void addHeaderView(View view) {
		mHeaderViews.put(mHeaderViews.size() + BASE_ITEM_TYPE_HEADER, view);
	}

	public void addFootView(View view) {
		mFootViews.put(mFootViews.size() + BASE_ITEM_TYPE_FOOTER, view);
	}

	private int getHeadersCount() {
		return mHeaderViews.size();
	}

	private int getRealItemCount() {
		return mInnerAdapter.getItemCount();
	}
}
