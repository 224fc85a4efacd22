/*
 * Forces a ListView to report the full height of all its items by measuring it against an almost
 * unlimited AT_MOST height instead of the height its parent offers.
 */
package com.elvalia.yiban.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A ListView as tall as all its items, for use inside a ScrollView.
 */
public class MyMesureListView extends ListView {

    public MyMesureListView(Context context) {
        super(context);
    }

    public MyMesureListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyMesureListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer.MAX_VALUE >> 2 fits in the bits a MeasureSpec keeps for size beside its mode
        // bits, and AT_MOST makes ListView add up its item heights.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
