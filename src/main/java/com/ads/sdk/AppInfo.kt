package com.ads.sdk

import android.content.Context
import com.evdaro.colorcall.video.ring.App

object AppInfo {
    @JvmStatic
    fun getContext(): Context = App.application
}
