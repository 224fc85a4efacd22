// Stand-in for Umeng push's notification click handler (com.umeng.message), not served by Maven Central.
package com.umeng.message;

import android.content.Context;
import android.content.Intent;

import com.umeng.message.entity.UMessage;

/** Handles a tap on a push notification: a message with a payload goes to dealWithCustomAction. */
public class UmengNotificationClickHandler {

    public void handleMessage(Context context, UMessage msg) {
        if (msg.custom != null && !msg.custom.isEmpty()) {
            dealWithCustomAction(context, msg);
        } else {
            launchApp(context, msg);
        }
    }

    public void launchApp(Context context, UMessage msg) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    public void dealWithCustomAction(Context context, UMessage msg) {
        launchApp(context, msg);
    }
}
