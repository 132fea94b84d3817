/*
 * A NotificationController whose notification AppInitializer builds from the given context; the
 * start and stop hooks do nothing.
 */
package com.ads.sdk

import android.app.Notification
import android.content.Context

class ContextNotification(context: Context, id: Int) : NotificationController(id) {

    lateinit var context: Context

    init {
        this.context = context
    }

    override fun createNotification(): Notification {
        return AppInitializer.createNotification(context)
    }

    override fun onStart() {
    }

    override fun onStop() {
    }
}
