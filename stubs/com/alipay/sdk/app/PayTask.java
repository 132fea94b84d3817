// Stand-in for the Alipay SDK's PayTask (com.alipay.sdk.app), which no registry serves. No Alipay
// app or server is here: every payment answers resultStatus 6001, cancelled by the user.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public final class PayTask {
    public PayTask(Activity activity) {
    }

    /**
     * Alipay's PayTask runs the order; this ignores it.
     */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("memo", "cancelled");
        return result;
    }
}
