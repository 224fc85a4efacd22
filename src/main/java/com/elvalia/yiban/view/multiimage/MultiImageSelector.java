/*
 * Collects the picker options and launches MultiImageSelectorActivity for a result. By default the
 * camera tile is shown, up to 9 images can be picked and multi mode is used. Whichever of count or
 * single is called last decides the mode.
 */
package com.elvalia.yiban.view.multiimage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

/**
 * Starts MultiImageSelectorActivity for a result: create(ctx).showCamera(b).count(n) or .single(),
 * then start(activity or fragment, requestCode). The chosen paths come back in the
 * "select_result" string-list extra.
 */
public class MultiImageSelector {

    private Context mContext;
    private boolean mShowCamera = true;
    private int mMaxCount = 9;
    private int mMode = MultiImageSelectorActivity.MODE_MULTI;

    protected MultiImageSelector(Context context) {
        mContext = context;
    }

    public static MultiImageSelector create(Context context) {
        return new MultiImageSelector(context);
    }

    public MultiImageSelector showCamera(boolean show) {
        mShowCamera = show;
        return this;
    }

    public MultiImageSelector count(int count) {
        mMaxCount = count;
        // Setting a count also switches back to multi mode, undoing an earlier single().
        mMode = MultiImageSelectorActivity.MODE_MULTI;
        return this;
    }

    public MultiImageSelector single() {
        // The stored count still goes into the intent, but no single-mode tap checks it.
        mMode = MultiImageSelectorActivity.MODE_SINGLE;
        return this;
    }

    public void start(Activity activity, int requestCode) {
        // The result arrives in this activity's onActivityResult under requestCode.
        activity.startActivityForResult(createIntent(), requestCode);
    }

    public void start(Fragment fragment, int requestCode) {
        // Starting from the fragment sends the result to the fragment's onActivityResult.
        fragment.startActivityForResult(createIntent(), requestCode);
    }

    private Intent createIntent() {
        // The intent names its target through the context passed to create; the object passed to
        // start is what receives the result.
        Intent intent = new Intent(mContext, MultiImageSelectorActivity.class);
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SHOW_CAMERA, mShowCamera);
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_COUNT, mMaxCount);
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_MODE, mMode);
        return intent;
    }
}
