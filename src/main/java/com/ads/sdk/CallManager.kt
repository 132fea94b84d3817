package com.ads.sdk

/** The dialpad's tones, played on the current call. */
object CallManager {
    fun playDtmfTone(digit: Char) {
        CallStateTracker.call?.playDtmfTone(digit)
    }

    fun stopDtmfTone() {
        CallStateTracker.call?.stopDtmfTone()
    }
}
