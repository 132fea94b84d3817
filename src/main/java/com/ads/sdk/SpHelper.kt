package com.ads.sdk

import android.content.Context
import android.content.SharedPreferences

/**
 * The video part's settings and caches (preferences "video_sdk").
 */
object SpHelper {
    private val prefs: SharedPreferences
        get() = AppInfo.getContext().getSharedPreferences("video_sdk", Context.MODE_PRIVATE)

    @JvmStatic
    fun put(key: String, value: String) = prefs.edit().putString(key, value).apply()

    @JvmStatic
    fun get(key: String): String = prefs.getString(key, "") ?: ""

    @JvmStatic
    fun setAdEnable(enable: Boolean) = prefs.edit().putBoolean("ad_enable", enable).apply()

    /** Videos of a locked category need an unlock ad first, so locking is on only with ads. */
    @JvmStatic
    fun isLockEnabled(): Boolean = prefs.getBoolean("ad_enable", false)

    @JvmStatic
    fun setVideoStartAdRatio(ratio: Float) = prefs.edit().putFloat("video_start_ad_ratio", ratio).apply()

    @JvmStatic
    fun setTinyVideoPlayingRatio(ratio: Float) = prefs.edit().putFloat("tiny_video_playing_ratio", ratio).apply()

    @JvmStatic
    fun setVideoStartOrEndAdDuration(duration: Int) = prefs.edit().putInt("video_start_end_ad_duration", duration).apply()

    @JvmStatic
    fun setVideoPlayingAdInterval(interval: Int) = prefs.edit().putInt("video_playing_ad_interval", interval).apply()

    @JvmStatic
    fun setVideoDetailAdInterval(interval: Int) = prefs.edit().putInt("video_detail_ad_interval", interval).apply()
}
