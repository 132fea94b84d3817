package com.evdaro.colorcall.video.ring.ui.permission

import android.Manifest
import android.app.Activity
import android.app.AppOpsManager
import android.app.role.RoleManager
import android.content.pm.PackageManager
import android.os.Looper
import android.os.Process
import android.provider.Settings
import android.telecom.TelecomManager
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.ads.sdk.BaseActivity
import com.evdaro.colorcall.video.rainbow.R
import com.evdaro.colorcall.video.ring.App
import com.evdaro.colorcall.video.ring.utils.PermissionDescDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PermissionActivityTest {
    private val app = App.application

    private fun open() = Robolectric.buildActivity(
        PermissionActivity::class.java, PermissionActivity.createIntent(app, "callshow", 1)
    ).setup()

    private fun titles(activity: Activity): List<String> {
        val list = activity.findViewById<RecyclerView>(R.id.recycler_view)
        // childCount counts only rows laid out on screen, not every adapter item.
        return (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.tx_title).text.toString() }
    }

    @Test
    fun settingsOpensTheSettingPageAndRepairTheRepairPage() {
        val fragment = Fragment()
        // The fragment must be attached to an activity before the start functions can launch from
        // it.
        Robolectric.buildActivity(BaseActivity::class.java).setup().get().supportFragmentManager.beginTransaction().add(fragment, "f").commitNow()
        fun title(start: (Fragment) -> Unit): String {
            start(fragment)
            // Builds the page from the intent the fragment just started, so the title reflects how
            // it was opened.
            val page = Robolectric.buildActivity(PermissionActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
            return page.findViewById<TextView>(R.id.title_bar_title).text.toString()
        }
        assertEquals("权限设置", title(PermissionActivity::startFromSettings))
        assertEquals("权限修复", title(PermissionActivity::startFromRepair))
    }

    @Test
    fun listsExactlyTheMissingItems() {
        // Storage is granted and write-settings is refused. The list then holds the dialer,
        // contacts and write-settings items, in that order, and no storage item.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        shadowOf(app.getSystemService(AppOpsManager::class.java))
            .setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.packageName, AppOpsManager.MODE_ERRORED)
        assertEquals(listOf("默认电话应用", "通讯录权限", "修改系统设置"), titles(open().get()))
    }

    @Test
    fun oneClickRepairAsksForTheDialerAndClosesOnceAllAreGranted() {
        val controller = open()
        val activity = controller.get()
        activity.findViewById<View>(R.id.btn_repair).performClick()
        // With nothing granted, repair asks for the dialer role first.
        assertEquals(RoleManager.ACTION_REQUEST_ROLE, shadowOf(activity).nextStartedActivityForResult.intent.action)

        shadowOf(app.getSystemService(TelecomManager::class.java)).setDefaultDialerPackage(app.packageName)
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_CONTACTS)
        // Pausing and resuming makes the page check the permissions again. Once everything is
        // granted, it finishes with granted=true.
        controller.pause().resume()

        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertTrue(shadowOf(activity).resultIntent.getBooleanExtra("granted", false))
    }

    @Test
    fun aDeniedRuntimePermissionStaysInTheList() {
        shadowOf(app).denyPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS)
        val controller = open()
        val activity = controller.get()
        val list = activity.findViewById<RecyclerView>(R.id.recycler_view)
        // Assumes the contacts row is laid out, because the index comes from the visible rows.
        list.getChildAt(titles(activity).indexOf("通讯录权限")).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // A description dialog comes before the system request; its OK button is what sends the
        // request.
        val dialog = activity.supportFragmentManager.fragments.filterIsInstance<PermissionDescDialog>().single()
        dialog.requireView().findViewById<View>(R.id.btn_ok).performClick()

        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS), request.requestedPermissions.toList())
        activity.onRequestPermissionsResult(
            request.requestCode, request.requestedPermissions,
            IntArray(2) { PackageManager.PERMISSION_DENIED }
        )
        controller.pause().resume()

        assertFalse(activity.isFinishing)
        assertTrue("通讯录权限" in titles(activity))
        // After a denial, the next start is the app's details page in system settings.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).nextStartedActivity.action)
    }
}
