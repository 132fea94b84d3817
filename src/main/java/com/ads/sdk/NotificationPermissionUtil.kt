package com.ads.sdk

import androidx.core.app.NotificationManagerCompat
import com.evdaro.colorcall.video.ring.App

object NotificationPermissionUtil {
    /** True when the user gave this app notification access (its NotificationListener). */
    fun isNotificationListenerEnabled(): Boolean =
        NotificationManagerCompat.getEnabledListenerPackages(App.application).contains(App.application.packageName)
}
