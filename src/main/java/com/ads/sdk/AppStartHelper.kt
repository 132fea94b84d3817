/*
 * Marks the app active through App.isActive when it is not set yet; repeat calls change nothing.
 */
package com.ads.sdk

import android.app.Activity
import com.evdaro.colorcall.video.ring.App

object AppStartHelper {

    /**
     * 应用尚未激活时将其标记为已激活。
     */
    fun ensureInitialized(activity: Activity) {
        if (!App.isActive) {
            App.isActive = true
        }
    }
}
