/*
 * Lets the scroll view join PullToRefreshLayout, judging top and end from its scroll position;
 * setDown_pullable can turn pull-down off.
 */
package com.elvalia.yiban.view.refresh;

import android.content.Context;
import android.util.AttributeSet;

import com.elvalia.yiban.view.ObservableScrollView;

public class PullableObservableScrollView extends ObservableScrollView implements Pullable {

    private boolean down_pullable = true;

    public PullableObservableScrollView(Context context) {
        super(context);
    }

    public PullableObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullableObservableScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setDown_pullable(boolean down_pullable) {
        this.down_pullable = down_pullable;
    }

    @Override
    public boolean canPullDown() {
        return down_pullable && getScrollY() <= 0;
    }

    @Override
    public boolean canPullUp() {
        // At the end once scrolled by the first child's height minus the view height, e.g. 1500
        // and 1000 need scrollY 500; content shorter than the view counts as at the end at once.
        return getChildCount() > 0 && getScrollY() >= getChildAt(0).getHeight() - getHeight();
    }
}
