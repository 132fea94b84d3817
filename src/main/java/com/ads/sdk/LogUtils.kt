package com.ads.sdk

import android.util.Log

/** The video part's log switch; off by default. */
object LogUtils {
    /**
     * While false, d and e drop every message without calling Log.
     */
    private var enabled = false

    @JvmStatic
    fun setEnabled(enable: Boolean) {
        enabled = enable
    }

    @JvmStatic
    fun d(tag: String, msg: String) {
        if (enabled) Log.d(tag, msg)
    }

    @JvmStatic
    fun e(tag: String, msg: String) {
        if (enabled) Log.e(tag, msg)
    }
}
