package com.ads.sdk

/** Device quirks of the old answer paths; no device here needs the headset-plug event. */
object DeviceCompat {
    val isHeadsetRoutingNeeded = false
}

object ErrorLogger {
    /**
     * One error line, logged once every end-call route has failed.
     */
    fun report() = Logger.e("CallUtils", "every end-call route failed")
}
