package com.ads.sdk

/** Forgets what one call left behind once it is over. */
object CallCleanup {
    fun clear() {
        CallUtils.listener = null
    }
}
