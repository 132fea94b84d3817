package com.ads.sdk

import android.telecom.Call
import android.telecom.InCallService

/** The call that the in-call service is handling now, and the service itself. */
object CallStateTracker {
    var call: Call? = null
        private set
    var service: InCallService? = null
        private set

    fun setCall(call: Call?) {
        this.call = call
    }

    fun setService(service: InCallService?) {
        this.service = service
    }
}
