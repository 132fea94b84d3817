/*
 * Listens for the system broadcast sent when system dialogs close and reads its "reason" extra.
 * Only "homekey" runs the optional onHomeKey callback; the other reasons are just logged. Call
 * register before unregister on the same context, since unregistering a receiver that was never
 * registered throws.
 */
package com.ads.sdk

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

class CloseSystemDialogReceiver(var onHomeKey: (() -> Unit)? = null) : BroadcastReceiver() {

    fun register(context: Context) {
        context.registerReceiver(this, IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS))
    }

    fun unregister(context: Context) {
        context.unregisterReceiver(this)
    }

    override fun onReceive(context: Context, intent: Intent) {
        // A broadcast without this extra gives null, which falls to the else branch and logs
        // "Unknown: null".
        val action = intent.getStringExtra("reason")

        when (action) {
            "homekey" -> {
                Logger.log("CSDWatcher","Home key")
                onHomeKey?.invoke()
            }
            "recentapps" -> {
                Logger.log("CSDWatcher","Recent apps")
            }
            "lock" -> {
                Logger.log("CSDWatcher","Lock")
            }
            "assist" -> {
                Logger.log("CSDWatcher","Assist")
            }
            else -> {
                Logger.log("CSDWatcher","Unknown: $action")
            }
        }
    }
}
