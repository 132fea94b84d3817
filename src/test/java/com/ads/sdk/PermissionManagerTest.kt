package com.ads.sdk

import android.Manifest
import android.app.Activity
import android.os.Build
import android.telecom.TelecomManager
import com.evdaro.colorcall.video.ring.App
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class PermissionManagerTest {
    @Test
    fun trackPermissionStateReportsEachGrantedItem() {
        val app = App.application
        // Being the default dialer counts as the dial item being granted.
        shadowOf(app.getSystemService(TelecomManager::class.java)).setDefaultDialerPackage(app.packageName)
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS)
        // Cleared so only the reports of this call are checked.
        ShadowLog.clear()
        // Each granted item gives two log lines: an event with its per_ky map, then an n_ event.
        PermissionManager.trackPermissionState()
        // storage is granted by no one here; write-settings is allowed by default under Robolectric
        assertEquals(
            listOf(
                "per_ky {per_ky=dt_cl_pn_on}", "n_dt_cl_pn_on", "per_ky {per_ky=rd_cs_pn_on}", "n_rd_cs_pn_on",
                "per_ky {per_ky=we_ss_pn_on}", "n_we_ss_pn_on",
            ),
            ShadowLog.getLogsForTag("UmReport").map { it.msg },
        )
    }

    @Test
    fun vendorSettingsOpensTheMakersSecurityCentre() {
        // The manufacturer picks which vendor settings screen is opened.
        ShadowBuild.setManufacturer("Meizu")
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        VendorSettingsLauncher.openDevicePermissionSettings(activity)
        val started = shadowOf(activity).nextStartedActivityForResult
        // The screen is started for a result with request code 999.
        assertEquals("com.meizu.safe.security.SHOW_APPSEC" to 999, started.intent.action to started.requestCode)
        assertEquals(activity.packageName, started.intent.getStringExtra("packageName"))
    }
}
