// Stand-in for the MVCHelper library's page loader for a view without pull-to-refresh (com.shizhefei:MVCHelper), not served by Maven Central.
package com.shizhefei.mvc;

import android.view.View;

/** MVCHelper on a plain view (e.g. a ScrollView): loads only when refresh() is called. */
public class MVCNormalHelper<DATA> extends MVCHelper<DATA> {

    public MVCNormalHelper(View contentView) {
        super(contentView);
    }
}
