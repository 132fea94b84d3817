package com.ads.sdk

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.WindowManager
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat

/** The app's one status- and navigation-bar helper. */
object StatusBarHelper {
    /** Content is laid out under a transparent status bar. */
    @JvmStatic
    fun setTransparent(activity: Activity) {
        // Content is drawn under the bars, so pages need insets or setStatusBarSpacer to keep
        // clear of the status bar.
        WindowCompat.setDecorFitsSystemWindows(activity.window, false)
        // statusBarColor only takes effect with this flag set.
        activity.window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        activity.window.statusBarColor = Color.TRANSPARENT
    }

    @JvmStatic
    fun setStatusBarColor(activity: Activity, color: Int) {
        activity.window.statusBarColor = color
    }

    @JvmStatic
    fun setNavigationBarColor(activity: Activity, color: Int) {
        activity.window.navigationBarColor = color
    }

    /** Dark status-bar icons for a light page when true. */
    @JvmStatic
    fun setLightMode(activity: Activity, light: Boolean) {
        WindowInsetsControllerCompat(activity.window, activity.window.decorView).isAppearanceLightStatusBars = light
    }

    /** Full screen: the system bars hide and come back on a swipe. */
    @JvmStatic
    @JvmOverloads
    fun setImmersive(activity: Activity, immersive: Boolean = true) {
        // Leaving immersive mode fits the decor to the bars again.
        WindowCompat.setDecorFitsSystemWindows(activity.window, !immersive)
        WindowInsetsControllerCompat(activity.window, activity.window.decorView).run {
            // A swipe shows the bars over the content for a while, and they hide again without
            // leaving immersive mode.
            systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            if (immersive) hide(WindowInsetsCompat.Type.systemBars()) else show(WindowInsetsCompat.Type.systemBars())
        }
    }

    /** Gives the spacer view the status bar's height, for pages drawn under the bar. */
    @JvmStatic
    fun setStatusBarSpacer(activity: Activity, spacer: View) {
        // The spacer must already have layout params, as an inflated child of a layout does.
        spacer.layoutParams = spacer.layoutParams.apply { height = getStatusBarHeight(activity) }
    }

    @JvmStatic
    fun getStatusBarHeight(context: Context): Int {
        // The status bar height is looked up by name among the platform's resources.
        val id = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        // 0 when the platform has no such dimen, which leaves the spacer flat.
        return if (id > 0) context.resources.getDimensionPixelSize(id) else 0
    }
}
