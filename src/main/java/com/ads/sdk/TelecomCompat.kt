package com.ads.sdk

import android.telecom.Call
import android.telecom.VideoProfile

/** Answers or ends the current call through the telecom Call object. */
object TelecomCompat {
    fun answerCall() {
        // Answers as audio only. Does nothing when no call is tracked.
        CallStateTracker.call?.answer(VideoProfile.STATE_AUDIO_ONLY)
    }

    /** A ringing call is rejected, any other is hung up. */
    fun endCall() {
        val call = CallStateTracker.call ?: return
        // reject(false, null) sends no text message to the caller.
        if (call.state == Call.STATE_RINGING) call.reject(false, null) else call.disconnect()
    }
}
