// Stand-in for the Alipay SDK (it hands payment to the Alipay app, a billing service that can't be
// had here): payV2 answers unpaid, resultStatus "6001" (cancelled). Only a test sets resultStatus.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    public static String resultStatus = "6001";

    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderString, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", resultStatus);
        result.put("memo", "6001".equals(resultStatus) ? "Payment cancelled"
                : "Payment ended with status " + resultStatus + " in the " + EnvUtils.getEnv() + " environment");
        result.put("result", "9000".equals(resultStatus) ? orderString : "");
        return result;
    }
}
