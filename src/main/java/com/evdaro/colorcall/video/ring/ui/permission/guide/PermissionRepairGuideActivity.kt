/*
 * Shows a full-screen permission repair guide whose panel comes from GuidePanelFactory, after
 * making the status bar transparent and tinting it. The activity closes itself 4 s after creation
 * when the panel asks for auto-finish. The panel is released in onDestroy. The companion launcher
 * packs the permissions, title, info text and advanced flag into intent extras; onCreate never
 * reads them itself and only hands the panel this activity.
 */
package com.evdaro.colorcall.video.ring.ui.permission.guide

import androidx.core.content.ContextCompat

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.ads.sdk.BaseActivity
import com.ads.sdk.BasePanel
import com.ads.sdk.GuidePanelFactory
import com.ads.sdk.StatusBarHelper
import com.evdaro.colorcall.video.rainbow.R

class PermissionRepairGuideActivity : BaseActivity() {

    private lateinit var guideHandler: BasePanel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarHelper.setTransparent(this)
        StatusBarHelper.setStatusBarColor(this, ContextCompat.getColor(this, R.color.color_FF4C5261))

        // The panel supplies the whole content view, so init runs only after that view is set as
        // content.
        guideHandler = GuidePanelFactory.create(this)
        setContentView(guideHandler.getView())
        guideHandler.init()

        if (guideHandler.isAutoFinish()) {
            // Closes the guide 4 s after creation, but only when the panel reports auto-finish; the
            // activity's handler drops it when the guide closes first.
            handler.postDelayed({ finish() }, 4_000L)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        guideHandler.release()
    }

    companion object Launcher {
        /**
         * Wraps the single permission in a one-element array, so both entry points produce the
         * same extras.
         */
        fun launch(activity: Activity, permission: String, title: String, info: String,advanced:Boolean = false) {
            launchAll(activity, arrayOf(permission), title, info,advanced)
        }

        /**
         * The extras use the keys "permissions" (a String array), "guide_title", "guide_info" and
         * "advanced", which defaults to false.
         */
        fun launchAll(activity: Activity, permissions: Array<String>, title: String, info: String,advanced:Boolean = false) {
            val intent = Intent(activity, PermissionRepairGuideActivity::class.java)
            intent.putExtra("permissions", permissions)
            intent.putExtra("guide_title", title)
            intent.putExtra("guide_info", info)
            intent.putExtra("advanced",advanced)
            activity.startActivity(intent)
        }
    }
}
