package com.evdaro.colorcall.callpage

import android.Manifest
import android.app.Activity
import android.content.ComponentName
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.view.MotionEvent
import androidx.appcompat.app.AlertDialog
import com.ads.sdk.PermissionCallback
import com.evdaro.colorcall.callpage.dialogUI.AlertActivity
import com.evdaro.colorcall.callpage.dialogUI.PermissionGuideActivity
import com.evdaro.colorcall.callpage.permission.PermissionActivity
import com.evdaro.colorcall.callpage.permission.PermissionsUtil
import com.evdaro.colorcall.video.ring.App
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class CallPermissionTest {
    /**
     * Collects answers across the requests within one test.
     */
    private val results = mutableListOf<String>()
    private val callback = object : PermissionCallback {
        override fun onGranted(permissions: Array<String>) { results += "granted" }
        override fun onDenied(permissions: Array<String>) { results += "denied" }
        override fun onCancelled(permissions: Array<String>) { results += "cancelled" }
    }

    @Test
    fun callPermissionsAreAskedOnTheirScreenAndReported() {
        val app = App.application
        val phone = arrayOf(Manifest.permission.READ_PHONE_STATE)
        // Starting an activity the app does not declare now throws, which shows PermissionActivity
        // is declared.
        shadowOf(app).checkActivities(true)
        PermissionsUtil.requestPermissions(app, callback, phone, true, null)
        // the system's permission dialog is no activity of the app
        shadowOf(app).checkActivities(false)
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(PermissionActivity::class.java.name, intent.component!!.className)
        val screen = Robolectric.buildActivity(PermissionActivity::class.java, intent).setup().get()
        // The permissions the screen asked the system for.
        val asked = shadowOf(screen).lastRequestedPermission
        assertEquals(phone.toList(), asked.requestedPermissions.toList())
        // Granted before the result is delivered, so the screen's recheck sees the grant.
        shadowOf(app).grantPermissions(*phone)
        // The result is delivered by hand, because no system dialog answers here.
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertEquals(listOf("granted"), results)
        // The screen closes itself after reporting.
        assertTrue(screen.isFinishing)

        // granted already: answered at once, no screen
        PermissionsUtil.requestPermissions(app, callback, phone, true, null)
        assertEquals(listOf("granted", "granted"), results)
    }

    @Test
    fun afterAPermanentDenialTheSettingsPageIsAwaitedAndItsReturnReported() {
        // A static flag; with false, the screen stays open while the settings page is shown.
        PermissionActivity.forceFinish = false
        val app = App.application
        PermissionsUtil.requestPermissions(app, callback, arrayOf(Manifest.permission.READ_PHONE_STATE), true, null)
        val screen = Robolectric.buildActivity(PermissionActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        val asked = shadowOf(screen).lastRequestedPermission
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        val settings = shadowOf(screen).nextStartedActivityForResult
        assertFalse(screen.isFinishing)
        // Coming back from settings with the permission still denied is reported as cancelled, and
        // the screen then closes.
        shadowOf(screen).receiveResult(settings.intent, Activity.RESULT_CANCELED, null)
        assertEquals(listOf("cancelled"), results)
        assertTrue(screen.isFinishing)
    }

    @Test
    fun theGuidesCloseOnATouchOrAfterTheirTime() {
        // declared, as a device needs them to be started
        for (guide in listOf(AlertActivity::class.java, PermissionGuideActivity::class.java))
            // getActivityInfo throws when the activity is not declared.
            App.application.packageManager.getActivityInfo(ComponentName(App.application, guide), 0)
        val alert = Robolectric.buildActivity(AlertActivity::class.java).setup().get()
        // Ten seconds of looper time let the alert's timer close it.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS)
        assertTrue(alert.isFinishing)

        val guide = Robolectric.buildActivity(PermissionGuideActivity::class.java, Intent()).setup().get()
        guide.findViewById<android.view.View>(com.evdaro.colorcall.video.rainbow.R.id.iv_close).performClick()
        assertTrue(guide.isFinishing)
        val touched = Robolectric.buildActivity(AlertActivity::class.java).setup().get()
        // A single ACTION_DOWN touch is enough to close the alert.
        touched.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0f, 0f, 0))
        assertTrue(touched.isFinishing)
    }
}
