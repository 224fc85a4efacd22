/*
 * Shows the outcome of a WeChat payment and passes it on to the rest of the app. The WeChat SDK
 * hands the launching intent, or a later one from onNewIntent, to onResp. onResp records a
 * PayResultEvent and picks a result image. The event stays in a field until the page closes.
 * finish then posts it on the default EventBus, so subscribers hear of the result only after the
 * user leaves.
 */
package com.elvalia.yiban.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvalia.yiban.R;
import com.elvalia.yiban.event.PayResultEvent;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler
{

    private static final String TAG = "WXPayEntryActivity";

    private IWXAPI wxApi;

    private ImageView resultImage;

    private TextView finishButton;

    private PayResultEvent payResult;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_result);
        resultImage = (ImageView)findViewById(R.id.wxpay_result);
        finishButton = (TextView)findViewById(R.id.wxpay_finish);
        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                WXPayEntryActivity.this.finish();
            }
        });
        // This must be set before the onNewIntent override can run, because that override calls
        // handleIntent on this field.
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        wxApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes later getIntent calls return this intent instead of
        // the one that launched the activity.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {

    }

    @Override
    public void onResp(BaseResp resp) {
        Log.d(TAG, "onPayFinish, errCode = " + resp.errCode);

        // Only payment responses are handled; other response types leave payResult and the image
        // untouched.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX)
        {
            payResult = new PayResultEvent(resp.errCode);
            // Codes other than 0, -1 and -2 still record the event but leave the image as the
            // layout set it.
            switch (resp.errCode)
            {
                case 0:
                    resultImage.setImageResource(R.mipmap.wxpay_success);
                    break;
                case -1:
                    resultImage.setImageResource(R.mipmap.wxpay_fail);
                    break;
                case -2:
                    resultImage.setImageResource(R.mipmap.wxpay_cancel);
                    break;
            }
        }
    }

    @Override
    public void finish()
    {
        super.finish();
        // No pay result arrives when the page is left early; EventBus rejects null events
        if (payResult != null) {
            EventBus.getDefault().post(payResult);
        }
    }
}
