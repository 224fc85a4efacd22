/*
 * Lets a ListView join PullToRefreshLayout: pull down when its first row sits fully at the top,
 * pull up when its last row sits fully at the bottom; setDown_pullable can turn pull-down off.
 */
package com.elvalia.yiban.view.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class PullableListView extends ListView implements Pullable {

    private boolean down_pullable = true;

    public PullableListView(Context context) {
        super(context);
    }

    public PullableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setDown_pullable(boolean down_pullable) {
        this.down_pullable = down_pullable;
    }

    @Override
    public boolean canPullDown() {
        if (!down_pullable) {
            return false;
        }
        // An empty list may be pulled down whenever that is allowed.
        if (getCount() == 0) {
            return true;
        }
        View first = getChildAt(0);
        // The first row's top must reach the top padding; a null child counts as at the top.
        return getFirstVisiblePosition() == 0 && (first == null || first.getTop() >= getPaddingTop());
    }

    @Override
    public boolean canPullUp() {
        // An empty list never loads more.
        if (getCount() == 0) {
            return false;
        }
        View last = getChildAt(getChildCount() - 1);
        return getLastVisiblePosition() == getCount() - 1
                && (last == null || last.getBottom() <= getHeight() - getPaddingBottom());
    }
}
