// Stand-in for MVCUltraHelper under its shortened name (com.shizhefei:MVCHelper), not served by Maven Central.
package com.shizhefei.b;

import com.shizhefei.mvc.MVCUltraHelper;

import in.srain.cube.views.ptr.PtrFrameLayout;

/** Loader on an Ultra-PTR layout: pull down to refresh, scroll to the end to load more. */
public class i<DATA> extends g<DATA> {

    public i(PtrFrameLayout ptrLayout) {
        super(new MVCUltraHelper<DATA>(ptrLayout));
    }
}
