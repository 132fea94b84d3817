package com.ads.sdk

import android.content.Context
import com.evdaro.colorcall.video.ring.App
import java.util.UUID

/** The install's user token: made once and kept in the app's preferences. */
object UserTokenProvider {
    fun getToken(): String {
        val prefs = App.application.getSharedPreferences("user_token", Context.MODE_PRIVATE)
        // A random UUID made on the first call and stored. Later calls return the stored one until
        // the app's data is cleared.
        return prefs.getString("token", null) ?: UUID.randomUUID().toString().also {
            prefs.edit().putString("token", it).apply()
        }
    }
}
