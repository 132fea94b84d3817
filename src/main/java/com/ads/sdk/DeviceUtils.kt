package com.ads.sdk

/**
 * JvmStatic lets Java callers skip INSTANCE on both calls.
 */
object DeviceUtils {
    /** The install's token, the same one the ad reports use. */
    @JvmStatic
    fun getDeviceToken(): String = UserTokenProvider.getToken()

    /** Grouped permission requests need the MIUI permission editor. */
    @JvmStatic
    fun isSupportedRom(): Boolean = MiuiUtil.isMiui()
}
