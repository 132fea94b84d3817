/*
 * Receives posted status-bar notifications and hands each one to NotificationDispatcher, while
 * removals do nothing. On creation it checks whether this same component is listed as a running
 * service in the current process, and if it is not, it disables and then re-enables the component.
 * Any exception during that check is swallowed, so the service still starts.
 */
package com.evdaro.colorcall.callpage.permission

import android.app.ActivityManager
import android.content.ComponentName
import android.content.pm.PackageManager
import android.os.Process
import android.service.notification.NotificationListenerService
import android.service.notification.StatusBarNotification

import com.ads.sdk.NotificationDispatcher

class NotificationListener : NotificationListenerService() {
    override fun onNotificationPosted(sbn: StatusBarNotification) {
        NotificationDispatcher.onPosted(sbn)
    }

    override fun onNotificationRemoved(sbn: StatusBarNotification) {
    }

    override fun onCreate() {
        super.onCreate()
        try {
            val name = ComponentName(this, NotificationListener::class.java)
            val activityManager = getSystemService(ACTIVITY_SERVICE) as ActivityManager
            // A null list skips the rebind step entirely.
            val runningService = activityManager.getRunningServices(Int.MAX_VALUE) ?: return
            // Toggle the component off and on so the system rebinds the listener when it is not running here
            if (runningService.firstOrNull {
                    it.service == name && it.pid == Process.myPid()
                } == null) {
                // DONT_KILL_APP keeps the app process alive while the component state is switched
                // off and back on.
                packageManager.setComponentEnabledSetting(name, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP)
                packageManager.setComponentEnabledSetting(name, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP)
            }
        } catch (_: Exception) {
        }
    }
}
