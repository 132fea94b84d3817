// Stand-in for the OAID SDK's OpenIdManager (the device's advertising id service): this device
// reports no support and has no id.
package com.ads.sdk;

import android.content.Context;

public class OpenIdManager {
    private static final OpenIdManager INSTANCE = new OpenIdManager();

    public String appId = "";

    public static OpenIdManager getInstance() {
        return INSTANCE;
    }

    public boolean checkSupported(Context context, boolean refresh) {
        return false;
    }

    public String fetchId(Context context, String appId) {
        return null;
    }
}
