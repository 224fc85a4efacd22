/*
 * A TabLayout subclass that adds no behavior; its three constructors pass the context, attributes
 * and default style straight to TabLayout, and the attrs forms let layout XML inflate it.
 */
package com.elvalia.yiban.view;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.util.AttributeSet;

public class AutoTabLayout extends TabLayout {

    public AutoTabLayout(Context context) {
        super(context);
    }

    public AutoTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
