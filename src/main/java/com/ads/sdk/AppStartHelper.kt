package com.ads.sdk

import android.app.Activity
import com.evdaro.colorcall.video.ring.App

object AppStartHelper {

    /**
     * 应用尚未激活时将其标记为已激活。
     */
    fun ensureInitialized(activity: Activity) {
        val startFlowEntry = App.Companion
        // Only sets the flag; nothing else is started here and activity is unused.
        if (!startFlowEntry.isActive) {
            startFlowEntry.isActive = true
        }
    }
}
