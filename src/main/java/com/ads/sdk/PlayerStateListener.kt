package com.ads.sdk

/** Told each play state of a feed or preview player (see VideoPlayer for the values). */
fun interface PlayerStateListener {
    fun onStateChanged(state: Int)
}
