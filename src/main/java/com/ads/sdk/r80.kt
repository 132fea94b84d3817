package com.ads.sdk

/** The hidden telephony interface that the pre-Marshmallow end-call path reaches by reflection. */
interface r80 {
    fun endCall(): Boolean
}
