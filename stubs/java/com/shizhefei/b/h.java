// Stand-in for MVCHelper's plain-view loader under its shortened name (com.shizhefei:MVCHelper), not served by Maven Central.
package com.shizhefei.b;

import android.view.View;

import com.shizhefei.mvc.MVCHelper;

/** Loader for a view without pull-to-refresh (e.g. a ScrollView): loads on a() only. */
public class h<DATA> extends g<DATA> {

    public h(View contentView) {
        super(new MVCHelper<DATA>(contentView));
    }
}
