package com.ads.sdk

import android.app.Notification

/** A notification of the app under its id: the subclass builds it and is told when it starts and stops. */
abstract class NotificationController(val id: Int) {
    /**
     * Subclasses supply the notification; id stays fixed for the object's life.
     */
    abstract fun createNotification(): Notification

    abstract fun onStart()

    abstract fun onStop()
}
