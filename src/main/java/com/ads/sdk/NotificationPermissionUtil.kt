package com.ads.sdk

import android.app.Activity
import android.content.Intent
import android.provider.Settings
import androidx.core.app.NotificationManagerCompat
import com.evdaro.colorcall.video.ring.App

/** Notification access (the app's notification listener), through which calls are seen. */
object NotificationPermissionUtil {
    /**
     * True only when this app's own package is among the enabled notification listeners.
     */
    fun isNotificationListenerEnabled(): Boolean =
        NotificationManagerCompat.getEnabledListenerPackages(App.application).contains(App.application.packageName)

    /**
     * The user has to switch this app on in that system list.
     */
    fun openNotificationSettings(activity: Activity) {
        activity.startActivity(Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS))
    }
}
