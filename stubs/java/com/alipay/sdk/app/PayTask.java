// Stand-in for the Alipay SDK (com.alipay.sdk); a billing service, not rebuilt: a payment never goes through.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    public PayTask(Activity activity) {
    }

    /** Always answers "cancelled by the user" (resultStatus 6001): nothing is ever paid. */
    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        return result;
    }
}
