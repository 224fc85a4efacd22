// Stand-in for Umeng push's agent (com.umeng.message); a push service, not rebuilt: registration hands back this device's token, no message arrives.
package com.umeng.message;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class PushAgent {

    private static PushAgent instance;
    private final Context context;
    private UmengNotificationClickHandler notificationClickHandler;

    private PushAgent(Context context) {
        this.context = context;
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent(context.getApplicationContext());
        }
        return instance;
    }

    /** Registers the device; the callback gets the token on the main thread. */
    public void enable(final IUmengRegisterCallback callback) {
        final String token = UmengRegistrar.getRegistrationId(context);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onRegistered(token);
            }
        });
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
        this.notificationClickHandler = handler;
    }
}
