/*
 * Keeps app settings and counters in one private SharedPreferences file. Each value is a property
 * or a get/set pair over a fixed key, and returns its default when the key is absent. init must
 * run first, since sp is lateinit and every member except getShowVideoRingGuideTime and
 * isVideoRingGuideDue reads it unguarded. init also stores the first-launch time that the day
 * checks compare against. Writes use apply, so the in-memory value changes at once while the disk
 * write is queued.
 */
package com.ads.sdk

import android.content.Context
import android.content.SharedPreferences

object SettingsStore {
    val instance: SettingsStore get() = this
    /**
     * Reading this before init throws UninitializedPropertyAccessException.
     */
    private lateinit var sp: SharedPreferences

    fun init(context: Context) {
        sp = context.getSharedPreferences("xlxx_Sp", Context.MODE_PRIVATE)
        // Records the install time on the first launch only
        if (sp.getLong("app_install", -1L) < 0L) {
            // The check reads -1 for a missing key, so calling init again leaves the stored time
            // unchanged.
            sp.edit().putLong("app_install", System.currentTimeMillis()).apply()
        }
    }

    /**
     * Defaults to true, so the switch counts as on until something stores false.
     */
    var isCallShowSwitch: Boolean
        get() = sp.getBoolean("KEY_CALL_SHOW_SWITCH", true)
        set(enabled) = sp.edit().putBoolean("KEY_CALL_SHOW_SWITCH", enabled).apply()

    fun isFlashFast(): Boolean = sp.getBoolean("flash_fast", false)
    fun setFlashFast(enabled: Boolean) = sp.edit().putBoolean("flash_fast", enabled).apply()
    fun isFlashSwitch(): Boolean = sp.getBoolean("flash_switch", false)
    fun setFlashSwitch(enabled: Boolean) = sp.edit().putBoolean("flash_switch", enabled).apply()

    /**
     * The key is the category id plus "_page", so category "42" is stored under "42_page". -1
     * means no page has been saved.
     */
    fun getCategoryPage(categoryId: String): Int = sp.getInt(categoryId + "_page", -1)
    fun setCategoryPage(categoryId: String, page: Int) = sp.edit().putInt(categoryId + "_page", page).apply()
    var answerPos: Int
        get() = sp.getInt("set_answer_pos", 0)
        set(pos) = sp.edit().putInt("set_answer_pos", pos).apply()

    var isRemindCallFinish: Boolean
        get() = sp.getBoolean("REMIND_CALL_FINISH", true)
        set(enabled) = sp.edit().putBoolean("REMIND_CALL_FINISH", enabled).apply()

    var isRemindMissedCall: Boolean
        get() = sp.getBoolean("REMIND_MISSED_CALL", true)
        set(enabled) = sp.edit().putBoolean("REMIND_MISSED_CALL", enabled).apply()

    /**
     * The elvis turns a null from getString into an empty string, so callers never receive null.
     */
    var systemRingtoneUri: String
        get() = sp.getString("KEY_SYSTEM_RINGTONE", "") ?: ""
        set(value) = sp.edit().putString("KEY_SYSTEM_RINGTONE", value).apply()

    // The start day is the install time that init records.
    fun getStartAppDayTime(): Long = sp.getLong("app_install", 0)
    /**
     * The count and its day time are separate keys. isVideoSetTodayAfterStartDay reads both
     * together with the install time.
     */
    fun getVideoCount(): Int = sp.getInt("set_video_count", 0)
    fun setVideoCount(count: Int) = sp.edit().putInt("set_video_count", count).apply()
    fun getVideoCurDayTime(): Long = sp.getLong("set_video_cur_day_time", 0)
    fun setVideoCurDayTime(time: Long) = sp.edit().putLong("set_video_cur_day_time", time).apply()

    // A video was set today, today is not the start day, and at least one video has been set
    fun isVideoSetTodayAfterStartDay(): Boolean =
        DateUtils.isSameDay(System.currentTimeMillis(), getVideoCurDayTime()) &&
            !DateUtils.isSameDay(System.currentTimeMillis(), getStartAppDayTime()) &&
            getVideoCount() >= 1

    fun isFlashUnlock(): Boolean = sp.getBoolean("flash_unlock", false)
    fun setFlashUnlock(enabled: Boolean) = sp.edit().putBoolean("flash_unlock", enabled).apply()
    fun isForceBackToTinyVideo(): Boolean = sp.getBoolean("force_back_to_tiny_video", true)
    fun setForceBackToTinyVideo(enabled: Boolean) = sp.edit().putBoolean("force_back_to_tiny_video", enabled).apply()

    /**
     * Count and time are independent keys, and nothing here resets one when the other changes.
     */
    fun getShowExitCount(): Int = sp.getInt("show_exit_count", 0)
    fun setShowExitCount(count: Int) = sp.edit().putInt("show_exit_count", count).apply()
    fun getShowExitTime(): Long = sp.getLong("show_exit_time", 0)
    fun setShowExitTime(time: Long) = sp.edit().putLong("show_exit_time", time).apply()

    var isShowSlideGuide: Boolean
        get() = sp.getBoolean("SHOW_SLIDE_GUIDE", false)
        set(enabled) = sp.edit().putBoolean("SHOW_SLIDE_GUIDE", enabled).apply()

    /**
     * Can be called before init, because it reads through getShowVideoRingGuideTime.
     */
    fun isVideoRingGuideDue(): Boolean = !DateUtils.isSameDay(System.currentTimeMillis(), getShowVideoRingGuideTime())
    /**
     * The isInitialized check returns 0 instead of throwing when init has not run. The setter
     * below has no such check.
     */
    fun getShowVideoRingGuideTime(): Long = if (!::sp.isInitialized) 0L else sp.getLong("show_video_ring_guid_time", 0L)
    fun setShowVideoRingGuideTime(time: Long) = sp.edit().putLong("show_video_ring_guid_time", time).apply()

    var isVideoRingGuide: Boolean
        get() = sp.getBoolean("set_video_ring_guide", false)
        set(enabled) = sp.edit().putBoolean("set_video_ring_guide", enabled).apply()

    var currentWallpaperVideoId: String
        get() = sp.getString("KEY_CURRENT_WALLPAPER", "") ?: ""
        set(videoId) = sp.edit().putString("KEY_CURRENT_WALLPAPER", videoId).apply()

    fun isAgreePolicy(): Boolean = sp.getBoolean("IS_USER_AGREE_POLICY", false)
    /**
     * Only ever writes true. No member here sets the flag back to false.
     */
    fun setAgreePolicy() = sp.edit().putBoolean("IS_USER_AGREE_POLICY", true).apply()

    var videoRingId: String
        get() = sp.getString("video_ring_id", "") ?: ""
        set(value) = sp.edit().putString("video_ring_id", value).apply()
}
