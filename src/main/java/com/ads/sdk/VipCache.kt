package com.ads.sdk

import android.app.Application
import android.content.Context
import android.content.SharedPreferences

/** The last user record the pay server gave (PayManager.loadVipInfo), kept across starts. */
object VipCache {
    private const val KEY = "user"
    private lateinit var prefs: SharedPreferences

    fun init(app: Application) {
        prefs = app.getSharedPreferences("pay_vip_cache", Context.MODE_PRIVATE)
    }

    fun getVipInfo(): UserInfo? = prefs.getString(KEY, null)?.let {
        runCatching { GsonProvider.get().fromJson(it, UserInfo::class.java) }.getOrNull()
    }

    fun save(info: UserInfo) {
        prefs.edit().putString(KEY, GsonProvider.get().toJson(info)).apply()
    }
}

/** The subscribed flag of the last user info, read while none is loaded (SubscriptionCache). */
object PayPreferences {
    private val prefs: SharedPreferences
        get() = PayManager2.context.getSharedPreferences("pay_prefs", Context.MODE_PRIVATE)

    var isSubscribed: Boolean
        get() = prefs.getBoolean("subscribed", false)
        set(value) = prefs.edit().putBoolean("subscribed", value).apply()
}
