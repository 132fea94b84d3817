// Stand-in for the ad SDK's manager, which no registry serves: it loads and shows no ads.
package com.ads.sdk

import android.app.Application
import android.util.Log

class AdManager private constructor() {
    var initialized = false
        private set

    fun init(application: Application, debug: Boolean) {
        initialized = true
        Log.d("AdManager", "ad SDK stand-in: no ads (debug=$debug)")
    }

    companion object {
        private val instance = AdManager()

        @JvmStatic
        fun getInstance(): AdManager = instance
    }
}
