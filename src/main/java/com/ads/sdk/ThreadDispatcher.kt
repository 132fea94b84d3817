package com.ads.sdk

import android.os.Handler
import android.os.Looper

/** Runs blocks on the main thread, now or after a delay. */
object ThreadDispatcher {
    val instance: ThreadDispatcher get() = this

    private val handler = Handler(Looper.getMainLooper())

    @JvmStatic
    fun postDelayed(delayMs: Long = 0, block: () -> Unit) {
        // Even with a delay of 0, the block runs on a later pass of the main looper, never inline.
        handler.postDelayed(block, delayMs)
    }
}
