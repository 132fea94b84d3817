package com.ads.sdk

/**
 * Requests of the video part.
 */
object VideoRequest {
    /** Sends the plays recorded since the last report. */
    @JvmStatic
    fun reportPlayRecord() {
        Logger.d("VideoRequest", "report play record")
    }
}
