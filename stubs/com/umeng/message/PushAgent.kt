// Stand-in for Umeng push (com.umeng.message: PushAgent, its message and click handlers, UMessage),
// which no registry here serves. It keeps the keys and the on/off switch and hands a message to the
// app's handlers when the push channel delivers one (arrive / click); nothing comes from a server.
package com.umeng.message

import android.content.Context
import android.util.Log

/** A push message: id, title, text and extra fields. */
class UMessage(val msg_id: String, val title: String, val text: String, val extra: Map<String, String> = emptyMap())

open class UmengMessageHandler {
    open fun dealWithNotificationMessage(context: Context, msg: UMessage) {}
}

open class UmengNotificationClickHandler {
    open fun dealWithCustomAction(context: Context, msg: UMessage) {}
}

class PushAgent private constructor(private val context: Context) {
    var messageHandler: UmengMessageHandler? = null
    var notificationClickHandler: UmengNotificationClickHandler? = null
    var isEnabled = true
        private set
    var appKey = ""
        private set

    fun register(appKey: String, secret: String) {
        this.appKey = appKey
    }

    fun enable() {
        isEnabled = true
    }

    fun disable() {
        isEnabled = false
    }

    fun onAppStart() {
        Log.d("PushAgent", "app start")
    }

    /** The channel delivers a message; it is dropped while push is off. */
    fun arrive(msg: UMessage) {
        if (isEnabled) messageHandler?.dealWithNotificationMessage(context, msg)
    }

    /** The user taps a delivered message's notification. */
    fun click(msg: UMessage) {
        notificationClickHandler?.dealWithCustomAction(context, msg)
    }

    companion object {
        private var instance: PushAgent? = null

        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): PushAgent {
            val app = context.applicationContext ?: context
            return instance?.takeIf { it.context === app } ?: PushAgent(app).also { instance = it }
        }
    }
}
