package com.evdaro.colorcall.video.ring.ui.permission.guide

import android.app.AppOpsManager
import android.os.Looper
import android.os.Process
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.ads.sdk.PermissionManager
import com.evdaro.colorcall.video.rainbow.R
import com.evdaro.colorcall.video.ring.App
import com.evdaro.colorcall.video.ring.ui.permission.PermissionActivity
import com.evdaro.colorcall.video.ring.utils.PermissionDescDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PermissionRepairGuideActivityTest {
    @Test
    fun writeSettingsOpensItsPageThenTheGuideWhichClosesOnATap() {
        val app = App.application
        // MODE_ERRORED makes write-settings count as not granted.
        shadowOf(app.getSystemService(AppOpsManager::class.java))
            .setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.packageName, AppOpsManager.MODE_ERRORED)
        val host = Robolectric.buildActivity(PermissionActivity::class.java).setup().get()
        val item = PermissionManager.permissionItems.single { it.key == "WRITE_SETTINGS_PERMISSION" }
        // Opens the description dialog first; its OK button leads on to the settings page.
        PermissionManager.requestPermission(item, host)
        shadowOf(Looper.getMainLooper()).idle()
        host.supportFragmentManager.fragments.filterIsInstance<PermissionDescDialog>().single()
            .requireView().findViewById<View>(R.id.btn_ok).performClick()
        // Runs tasks posted up to 300 ms ahead; the guide start is among them.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))

        // the shadow hands back the latest start first: the guide, then the settings page under it
        val guideIntent = shadowOf(host).nextStartedActivity
        assertEquals(PermissionRepairGuideActivity::class.java.name, guideIntent.component!!.className)
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, shadowOf(host).nextStartedActivity.action)

        val guide = Robolectric.buildActivity(PermissionRepairGuideActivity::class.java, guideIntent).setup().get()
        assertEquals(app.getString(R.string.app_name), guide.findViewById<TextView>(R.id.title).text.toString())
        // A tap anywhere on the guide's content closes it.
        guide.findViewById<ViewGroup>(android.R.id.content).getChildAt(0).performClick()
        assertTrue(guide.isFinishing)
    }
}
