package com.ads.sdk

import android.service.notification.StatusBarNotification

/** Hands on what the notification listener is given; no part of the app consumes it yet. */
object NotificationDispatcher {
    fun onPosted(sbn: StatusBarNotification) {
        // Only the posting package is logged; the notification's content is never read.
        Logger.d("NotificationDispatcher", "posted by ${sbn.packageName}")
    }
}
