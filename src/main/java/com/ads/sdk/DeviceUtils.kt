package com.ads.sdk

object DeviceUtils {
    /** The install's token, the same one the ad reports use. */
    @JvmStatic
    fun getDeviceToken(): String = UserTokenProvider.getToken()
}
