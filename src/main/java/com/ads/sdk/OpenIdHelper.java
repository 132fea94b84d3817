/*
 * Checks OpenID support and fetches the OpenID value through OpenIdManager. isSupported gets the
 * application Context reflectively from ActivityThread.currentApplication and caches the Method in
 * a static field. It returns false when that lookup fails or yields null. getOpenId passes the
 * application context and the manager's appId to fetchId.
 */
package com.ads.sdk;

import android.content.Context;
import android.util.Log;

import java.lang.reflect.Method;

/**
 * OpenID 相关信息
 */
public class OpenIdHelper {
    private static final String TAG = "OpenIdHelper";
    public static Method currentApplicationMethod;

    /**
     * 是否支持
     */
    public static final boolean isSupported() {
        Context context = null;
        try {
            if (currentApplicationMethod == null) {
                currentApplicationMethod = Class.forName("android.app.ActivityThread").getMethod("currentApplication");
                currentApplicationMethod.setAccessible(true);
            }
            // invoke gets null as its target because currentApplication is static.
            context = (Context) currentApplicationMethod.invoke(null);
        } catch (Exception e) {
            Log.e(TAG, "ActivityThread:currentApplication --> " + e.toString());
        }
        if (context == null) {
            return false;
        }
        return OpenIdManager.getInstance().checkSupported(context, false);
    }

    /**
     * 获取OpenID
     */
    public static String getOpenId(Context context) {
        OpenIdManager openIdManager = OpenIdManager.getInstance();
        return openIdManager.fetchId(context.getApplicationContext(), openIdManager.appId);
    }
}
