package com.ads.sdk

import android.os.Handler
import android.os.Looper

/** Runs blocks on the main thread. */
object MainThreadExecutor {
    private val handler = Handler(Looper.getMainLooper())

    @JvmStatic
    fun post(runnable: Runnable) {
        // Always posts, even from the main thread, so the block runs later.
        handler.post(runnable)
    }

    @JvmStatic
    fun postDelayed(runnable: Runnable, delayMs: Long) {
        handler.postDelayed(runnable, delayMs)
    }
}
