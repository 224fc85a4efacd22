/*
 * Registers the app's WeChat identifier with the WeChat SDK each time this receiver gets a
 * broadcast, building a fresh API handle for every call.
 */
package com.elvalia.yiban.wxapi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class AppRegister extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        final IWXAPI mWXApi  = WXAPIFactory.createWXAPI(context, null);
        mWXApi.registerApp("YOUR_WECHAT_APP_ID");
    }
}
