package com.tools.pay

import android.app.Activity
import android.content.Context
import com.ads.sdk.PushListener
import com.ads.sdk.PushMessage
import com.ixrivia.pay.push.MessageUnReadManager
import com.umeng.message.PushAgent
import com.umeng.message.UMessage
import com.umeng.message.UmengMessageHandler
import com.umeng.message.UmengNotificationClickHandler

/**
 * The push channel over Umeng push: the on/off switch (kept across starts) and the handlers that
 * turn Umeng messages into PushMessage for the listener. An arrived message counts as unread.
 */
object PayPush {
    /**
     * isPushEnabled and setPushEnabled throw until init has set this.
     */
    private lateinit var context: Context

    fun init(context: Context, appKey: String, secret: String, listener: PushListener?) {
        // Keeps the application context so that no Activity passed in is held.
        this.context = context.applicationContext
        val agent = PushAgent.getInstance(context)
        agent.register(appKey, secret)
        agent.messageHandler = object : UmengMessageHandler() {
            override fun dealWithNotificationMessage(context: Context, msg: UMessage) {
                // Counted before the listener runs, and counted even when there is no listener.
                MessageUnReadManager.unreadCount++
                listener?.onMessageArrived(msg.toPushMessage())
            }
        }
        agent.notificationClickHandler = object : UmengNotificationClickHandler() {
            override fun dealWithCustomAction(context: Context, msg: UMessage) {
                listener?.onMessageClick(msg.toPushMessage())
            }
        }
        // Reapplies the saved switch on every start, so push turned off stays off after a restart.
        setPushEnabled(isPushEnabled())
    }

    /**
     * Defaults to true: push is on until turned off.
     */
    fun isPushEnabled(): Boolean = prefs().getBoolean("enabled", true)

    fun setPushEnabled(enable: Boolean) {
        // apply writes in the background; the agent is switched at once, without waiting for the
        // write.
        prefs().edit().putBoolean("enabled", enable).apply()
        val agent = PushAgent.getInstance(context)
        if (enable) agent.enable() else agent.disable()
    }

    /** Umeng counts each screen start of the app. */
    fun onListOpened(activity: Activity) {
        PushAgent.getInstance(activity).onAppStart()
    }

    private fun prefs() = context.getSharedPreferences("pay_push", Context.MODE_PRIVATE)

    /**
     * A message without a "time" extra gives "".
     */
    private fun UMessage.toPushMessage() = PushMessage(msg_id, title, text, extra["time"] ?: "")
}
