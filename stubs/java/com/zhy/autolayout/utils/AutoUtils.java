// Stand-in for AutoLayout's AutoUtils (com.zhy:autolayout), not served by Maven Central.
package com.zhy.autolayout.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;

/**
 * Scales a view's pixel sizes, written for a design screen "design_width" pixels wide (manifest
 * meta-data), to the screen's width. Without that meta-data the sizes are taken as they are.
 */
public class AutoUtils {

    private static Float scale;

    /**
     * Heights, top and bottom margins and top and bottom padding are scaled here by the same width
     * ratio as everything else. AutoLayout by default scales those by the screen height over its
     * design_height meta-data.
     */
    public static void autoSize(View view) {
        float s = scale(view.getContext());
        if (s == 1f) {
            return;
        }
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params != null) {
            if (params.width > 0) {
                params.width = Math.round(params.width * s);
            }
            if (params.height > 0) {
                params.height = Math.round(params.height * s);
            }
            if (params instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) params;
                margins.setMargins(Math.round(margins.leftMargin * s), Math.round(margins.topMargin * s),
                        Math.round(margins.rightMargin * s), Math.round(margins.bottomMargin * s));
            }
            view.setLayoutParams(params);
        }
        view.setPadding(Math.round(view.getPaddingLeft() * s), Math.round(view.getPaddingTop() * s),
                Math.round(view.getPaddingRight() * s), Math.round(view.getPaddingBottom() * s));
    }

    private static float scale(Context context) {
        if (scale == null) {
            int designWidth = 0;
            try {
                ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                if (info.metaData != null) {
                    designWidth = info.metaData.getInt("design_width", 0);
                }
            } catch (PackageManager.NameNotFoundException e) {
                designWidth = 0;
            }
            scale = designWidth > 0 ? (float) context.getResources().getDisplayMetrics().widthPixels / designWidth : 1f;
        }
        return scale;
    }
}
