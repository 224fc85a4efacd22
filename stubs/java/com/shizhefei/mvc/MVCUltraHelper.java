// Stand-in for the MVCHelper library's Ultra-PTR page loader (com.shizhefei:MVCHelper), not served by Maven Central.
package com.shizhefei.mvc;

import android.view.View;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

/** MVCHelper whose refresh also starts from pulling the PtrFrameLayout down. */
public class MVCUltraHelper<DATA> extends MVCHelper<DATA> {

    private final PtrFrameLayout ptrLayout;

    public MVCUltraHelper(PtrFrameLayout ptrLayout) {
        super(ptrLayout.getContentView());
        this.ptrLayout = ptrLayout;
        ptrLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                refresh();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return !isLoading() && super.checkCanDoRefresh(frame, content, header);
            }
        });
    }

    @Override
    protected void onLoadEnd(boolean isRefresh) {
        if (ptrLayout.isRefreshing()) {
            ptrLayout.refreshComplete();
        }
    }
}
