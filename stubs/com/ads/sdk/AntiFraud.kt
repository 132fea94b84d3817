// Stand-in for the anti-fraud SDK that the pay module starts (AntiFraud.get().start), which no
// registry serves: it collects nothing and logs the start.
package com.ads.sdk

import android.content.Context
import android.util.Log

class AntiFraud private constructor() {
    fun start(context: Context, deviceInfo: String, systemInfo: String) {
        Log.d("AntiFraud", "start on $deviceInfo")
    }

    companion object {
        private val instance = AntiFraud()

        fun get() = instance
    }
}
