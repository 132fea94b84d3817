package com.ads.sdk

import android.util.Log

/**
 * Log helpers used across the app; everything goes to logcat.
 */
interface Logger {
    companion object {
        @JvmStatic
        fun d(tag: String, msg: String) {
            Log.d(tag, msg)
        }

        @JvmStatic
        fun log(tag: String, msg: String) {
            // log writes at info level, d at debug.
            Log.i(tag, msg)
        }

        /**
         * Same as error; a null tr logs the message alone.
         */
        @JvmStatic
        fun e(tag: String, msg: String, tr: Throwable? = null) {
            Log.e(tag, msg, tr)
        }

        @JvmStatic
        fun error(tag: String, msg: String, tr: Throwable? = null) {
            Log.e(tag, msg, tr)
        }
    }
}
