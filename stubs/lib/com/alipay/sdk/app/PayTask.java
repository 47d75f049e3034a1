// Stand-in for the Alipay SDK (a billing service, not rebuilt here): the pay task always answers
// unpaid, as a result map (resultStatus "6001": the payment was not made).
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "The payment was not made");
        return result;
    }
}
