// Stand-in for Umeng social sharing (com.umeng.socialize); a share service, not rebuilt: a share to a platform is reported as done.
package com.umeng.socialize;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

/**
 * open() lets the user pick one of the display list's platforms; share() shares to the set
 * platform. The listener hears the outcome on the main thread.
 */
public class ShareAction {

    private final Activity activity;
    private SHARE_MEDIA platform;
    private SHARE_MEDIA[] displayList = SHARE_MEDIA.values();
    private String title;
    private String text;
    private UMImage image;
    private String targetUrl;
    private UMShareListener listener;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... platforms) {
        this.displayList = platforms;
        return this;
    }

    public ShareAction withTitle(String title) {
        this.title = title;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        this.image = image;
        return this;
    }

    public ShareAction withTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Nothing is sent anywhere. The content is only logged, and onResult is posted for the set
     * platform, while Umeng hands the content to that platform and reports the real outcome,
     * including errors.
     */
    public void share() {
        final SHARE_MEDIA to = platform;
        Log.i("ShareAction", to + ": " + title + " | " + text + " | " + image + " | " + targetUrl);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onResult(to);
                }
            }
        });
    }

    /**
     * This shows a plain list dialog of the platforms' enum names, while Umeng shows its own share
     * board panel.
     */
    public void open() {
        String[] names = new String[displayList.length];
        for (int i = 0; i < names.length; i++) {
            names[i] = displayList[i].toString();
        }
        new AlertDialog.Builder(activity)
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setPlatform(displayList[which]).share();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (listener != null) {
                            listener.onCancel(platform);
                        }
                    }
                })
                .show();
    }
}
