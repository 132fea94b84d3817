/*
 * Shows a second splash screen that logs a page event, reveals the bottom bar when the launching
 * intent asks for it, and closes itself straight away from onCreate.
 */
package com.evdaro.colorcall.video.ring.ui.splash

import android.os.Bundle
import android.view.View
import com.ads.sdk.ActivitySplash2Binding
import com.ads.sdk.Analytics
import com.ads.sdk.BaseActivity
import com.ads.sdk.StatusBarHelper

class Splash2Activity : BaseActivity() {

    private lateinit var binding: ActivitySplash2Binding
    private var finished = false
    private var showBottomBar = false

    override fun onBackPressed() {
        // prevent going back
        return
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarHelper.setImmersive(this)
        binding = ActivitySplash2Binding.inflate(layoutInflater)
        setContentView(binding.root)
        Analytics.logEvent("page_spl2", "sh2")

        // A missing extra reads as false, which leaves the bottom bar at whatever visibility the
        // layout gives it.
        showBottomBar = intent.getBooleanExtra("show_bottom_bar", false)
        if (showBottomBar) {
            binding.bottomBar.visibility = View.VISIBLE
        }

        finishOnce()
    }

    /**
     * The finished flag makes finish() run at most once, however many times this is called.
     */
    private fun finishOnce() {
        if (finished) return
        finished = true
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
    }
}
