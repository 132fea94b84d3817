package com.ads.sdk

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import com.evdaro.colorcall.video.ring.App

/** The overlay ("display over other apps") permission: its state and its settings page. */
object SystemSettingsHelper {
    /**
     * canDrawOverlays needs Android 6 (API 23) or later.
     */
    fun isGranted(): Boolean = Settings.canDrawOverlays(App.application)

    /** The result comes back under request code 999. */
    fun openSettings(activity: Activity) {
        // The package uri opens this app's own entry rather than the list of all apps.
        val intent = Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:${activity.packageName}"))
        activity.startActivityForResult(intent, 999)
    }
}
