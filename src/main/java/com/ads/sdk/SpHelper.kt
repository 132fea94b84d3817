package com.ads.sdk

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * The video part's settings and caches (preferences "video_sdk"): ad settings, the channel list and
 * feed caches, each channel's next page, the tiny-video cursor, played sources and search history.
 */
object SpHelper {
    private val gson = Gson()

    /**
     * Looked up on every access, so it works once AppInfo has a context. Android keeps one
     * instance per file name.
     */
    private val prefs: SharedPreferences
        get() = AppInfo.getContext().getSharedPreferences("video_sdk", Context.MODE_PRIVATE)

    @JvmStatic
    fun put(key: String, value: String) = prefs.edit().putString(key, value).apply()

    @JvmStatic
    fun get(key: String): String = prefs.getString(key, "") ?: ""

    @JvmStatic
    fun setAdEnable(enable: Boolean) = prefs.edit().putBoolean("ad_enable", enable).apply()

    @JvmStatic
    fun isAdEnabled(): Boolean = prefs.getBoolean("ad_enable", false)

    /** Videos of a locked category need an unlock ad first, so locking is on only with ads. */
    @JvmStatic
    fun isLockEnabled(): Boolean = prefs.getBoolean("ad_enable", false)

    /**
     * Stored as given. At the default of 0, no video starts with an ad.
     */
    @JvmStatic
    fun setVideoStartAdRatio(ratio: Float) = prefs.edit().putFloat("video_start_ad_ratio", ratio).apply()

    /** The share of the ad channel's videos that start with an ad. */
    @JvmStatic
    fun getVideoStartAdRatio(): Float = prefs.getFloat("video_start_ad_ratio", 0f)

    /**
     * Defaults to 0 when never set, so no tiny video shows an ad.
     */
    @JvmStatic
    fun setTinyVideoPlayingRatio(ratio: Float) = prefs.edit().putFloat("tiny_video_playing_ratio", ratio).apply()

    /** The share of tiny videos that show an ad while playing. */
    @JvmStatic
    fun getTinyVideoPlayingRatio(): Float = prefs.getFloat("tiny_video_playing_ratio", 0f)

    @JvmStatic
    fun setVideoStartOrEndAdDuration(duration: Int) = prefs.edit().putInt("video_start_end_ad_duration", duration).apply()

    /** Seconds the start card of an "open ad" video stays. */
    @JvmStatic
    fun getVideoStartOrEndAdDuration(): Int = prefs.getInt("video_start_end_ad_duration", 0)

    @JvmStatic
    fun setVideoPlayingAdInterval(interval: Int) = prefs.edit().putInt("video_playing_ad_interval", interval).apply()

    /** Seconds between the ads shown over a playing video; 0 or less shows none. */
    @JvmStatic
    fun getVideoPlayingAdInterval(): Int = prefs.getInt("video_playing_ad_interval", 0)

    /**
     * Stored under the detail key, but read back by getAdLoopInterval.
     */
    @JvmStatic
    fun setVideoDetailAdInterval(interval: Int) = prefs.edit().putInt("video_detail_ad_interval", interval).apply()

    /** Seconds between two ads in an ad row of a list; 0 or less keeps the first. */
    @JvmStatic
    fun getAdLoopInterval(): Int = prefs.getInt("video_detail_ad_interval", 0)

    /**
     * Both getDefaultChannelId and getAdChannelId read this one key.
     */
    @JvmStatic
    fun setRecommendChannelId(id: String) = put("recommend_channel_id", id)

    @JvmStatic
    fun setBeautyChannelId(id: String) = put("beauty_channel_id", id)

    /** The recommend channel: the page shown for an entry without a channel of its own. */
    @JvmStatic
    fun getDefaultChannelId(): String = get("recommend_channel_id")

    /** The channel whose feed mixes in start ads: the recommend channel. */
    @JvmStatic
    fun getAdChannelId(): String = get("recommend_channel_id")

    /** Forgets where the recommend channel's feed stood, so it starts again from its first page. */
    @JvmStatic
    fun resetHotVideoConfig() {
        val channel = getDefaultChannelId()
        // Drops the cached feed along with the page index. Both are keyed by the same channel id.
        prefs.edit().remove("page_index_$channel").remove("video_list_$channel").apply()
    }

    /** The page the server said a channel's feed goes on with; 0 when it said nothing yet. */
    @JvmStatic
    fun getPageIndex(channelId: String?): Int = prefs.getInt("page_index_$channelId", 0)

    @JvmStatic
    fun putPageIndex(channelId: String?, page: Int) = prefs.edit().putInt("page_index_$channelId", page).apply()

    /** The tiny-video feed's cursor from the server. */
    @JvmStatic
    fun saveCursor(cursor: Int) = prefs.edit().putInt("tiny_cursor", cursor).apply()

    /** The tiny-video page to start from; 0 when the server gave no cursor yet. */
    @JvmStatic
    fun getStartPage(): Int = prefs.getInt("tiny_cursor", 0)

    /** Records a play of a source video for the next play-record report. */
    @JvmStatic
    @Synchronized
    fun recordSource(sourceId: String) = putList("play_record", playRecords() + sourceId)

    @JvmStatic
    fun playRecords(): List<String> = getList("play_record")

    /** Drops the first [count] records, the ones a report has sent. */
    @Synchronized
    fun dropPlayRecords(count: Int) = putList("play_record", playRecords().drop(count))

    @JvmStatic
    fun saveSearchHistory(history: List<String>) = putList("search_history", history)

    @JvmStatic
    fun getSearchHistory(): List<String> = getList("search_history")

    /**
     * An absent key or empty string gives an empty list. TypeToken keeps the element type for
     * Gson.
     */
    private fun getList(key: String): List<String> =
        get(key).takeIf { it.isNotEmpty() }?.let { gson.fromJson<List<String>>(it, object : TypeToken<List<String>>() {}.type) }
            ?: emptyList()

    /**
     * The whole list is stored as one JSON string under the key.
     */
    private fun putList(key: String, list: List<String>) = put(key, gson.toJson(list))
}
