/*
 * Reads and writes a few flags and one string in a private SharedPreferences file. Every accessor
 * passes App.application. getPrefs opens the file on first use and caches it, so later calls
 * ignore their context. Writes use apply, so they are queued rather than written at once.
 */
package com.ads.sdk

import android.content.Context
import android.content.SharedPreferences
import com.evdaro.colorcall.video.ring.App

object MainConfig {

    private val TAG = MainConfig::class.java.simpleName

    private const val SP_MAIN_CONFIG = "main_conf"

    private var prefs: SharedPreferences? = null

    fun getPrefs(context: Context): SharedPreferences {
        return prefs ?: context.getSharedPreferences(SP_MAIN_CONFIG, Context.MODE_PRIVATE)
            .also { prefs = it }
    }

    private const val KEY_LOCK_SCREEN_ENABLED = "lock_screen_st"

    private const val KEY_STORAGE_DENIED_BEFORE = "k_h_i_r_e"
    private const val KEY_CV_P = "cv_p"
    /**
     * False until something writes the key; nothing in this object writes it.
     */
    val isLockScreenEnabled: Boolean
        get() {
            return getPrefs(App.application).getBoolean(KEY_LOCK_SCREEN_ENABLED, false)
        }


    fun isStorageDeniedBefore(): Boolean {
        return getPrefs(App.application).getBoolean(KEY_STORAGE_DENIED_BEFORE, false)
    }

    fun setStorageDeniedBefore(enable: Boolean) {
        getPrefs(App.application).edit().putBoolean(KEY_STORAGE_DENIED_BEFORE, enable).apply()
    }


    fun getCvP(): String {
        // Falls back to an empty string when the key was never set, so callers never get null.
        return getPrefs(App.application).getString(KEY_CV_P, "") ?: ""
    }

    fun setCvP(value: String) {
        getPrefs(App.application).edit().putString(KEY_CV_P, value).apply()
    }

    /** The default call-show video: shown for every caller without a video of their own. */
    var defaultVideoPath: String
        get() = getCvP()
        set(value) = setCvP(value)

}
