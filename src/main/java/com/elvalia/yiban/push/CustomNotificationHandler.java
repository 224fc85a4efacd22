package com.elvalia.yiban.push;

import android.content.Context;
import android.content.Intent;

import com.elvalia.yiban.model.Push;
import com.elvalia.yiban.model.PushParam;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

/**
 * 推送通知点击处理
 * The payload is a Push: url names the screen in the activity package, and each param becomes a
 * string extra. A payload naming no screen of the app opens the app.
 */
public class CustomNotificationHandler extends UmengNotificationClickHandler {

    @Override
    public void dealWithCustomAction(Context context, UMessage msg) {
        Push push = Push.getDetail(msg.custom);
        if (push == null || push.getUrl() == null) {
            launchApp(context, msg);
            return;
        }
        Intent intent = new Intent();
        intent.setClassName(context, context.getPackageName() + ".activity." + push.getUrl());
        if (push.getParam() != null) {
            for (PushParam param : push.getParam()) {
                intent.putExtra(param.getKey(), param.getValue());
            }
        }
        if (context.getPackageManager().resolveActivity(intent, 0) == null) {
            launchApp(context, msg);
            return;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
