// Stand-in for the vendor's report SDK (com.milavia.report.sdk), which no registry serves:
// every event goes to the log.
package com.milavia.report.sdk;

import android.util.Log;

public final class FunReportSdk {
    private static final FunReportSdk INSTANCE = new FunReportSdk();

    public static FunReportSdk getInstance() {
        return INSTANCE;
    }

    public void reportEvent(String key) {
        Log.d("FunReportSdk", key);
    }

    public void reportEvent(String key, String params) {
        Log.d("FunReportSdk", key + " " + params);
    }
}
