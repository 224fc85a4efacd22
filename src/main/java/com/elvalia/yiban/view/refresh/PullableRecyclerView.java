/*
 * Lets a RecyclerView join PullToRefreshLayout by asking whether it can still scroll: pull down at
 * the top, even when empty, and pull up at the end only when the adapter has items.
 */
package com.elvalia.yiban.view.refresh;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class PullableRecyclerView extends RecyclerView implements Pullable {

    public PullableRecyclerView(Context context) {
        super(context);
    }

    public PullableRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullableRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean canPullDown() {
        return !canScrollVertically(-1);
    }

    @Override
    public boolean canPullUp() {
        return getAdapter() != null && getAdapter().getItemCount() > 0 && !canScrollVertically(1);
    }
}
