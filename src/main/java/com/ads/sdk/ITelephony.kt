package com.ads.sdk

/** The hidden telephony interface that the pre-Marshmallow end-call path reaches by reflection. */
interface ITelephony {
    /**
     * Kept with the hidden method's name and return type.
     */
    fun endCall(): Boolean
}
