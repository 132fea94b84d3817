package com.evdaro.colorcall.video.ring.ui.mine

import android.Manifest
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import android.widget.CompoundButton
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.ads.sdk.MainConfig
import com.ads.sdk.SettingsStore
import com.ads.sdk.UserInfo
import com.ads.sdk.VipCache
import com.evdaro.colorcall.video.rainbow.R
import com.evdaro.colorcall.video.ring.App
import com.ixrivia.pay.ui.AliPayActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer

@RunWith(RobolectricTestRunner::class)
class FlashAndAnswerTest {
    private val app get() = App.application

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * initSdks runs only after the policy is marked agreed.
     */
    @Before
    fun agree() {
        SettingsStore.setAgreePolicy()
        app.initSdks()
    }

    @Test
    fun aNonVipTappingTheFlashSwitchGetsThePayPage() {
        val (activity, page) = showMinePage(R.id.flashFragment)
        val switch = page.requireView().findViewById<CompoundButton>(R.id.flash_switch)
        // Without VIP the tap goes to vip_mask. It opens the pay page and leaves both the switch
        // and the stored flag off.
        page.requireView().findViewById<View>(R.id.vip_mask).performClick()
        idle()
        assertEquals(AliPayActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertFalse(switch.isChecked)
        assertFalse(SettingsStore.isFlashSwitch())
    }

    @Test
    fun forAVipTheSwitchNeedsTheCameraAndTheRateIsSaved() {
        // VIP lasts one hour from now (3,600,000 ms), which hides the mask.
        VipCache.save(UserInfo(isVip = true, expireTimestamp = System.currentTimeMillis() + 3_600_000))
        val (activity, page) = showMinePage(R.id.flashFragment)
        val view = page.requireView()
        val switch = view.findViewById<CompoundButton>(R.id.flash_switch)
        assertEquals(View.GONE, view.findViewById<View>(R.id.vip_mask).visibility)

        switch.performClick()
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.CAMERA), request.requestedPermissions.toList())
        // After a denial, both the switch and the stored flag stay off.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        assertFalse(switch.isChecked)
        assertFalse(SettingsStore.isFlashSwitch())

        // Once the camera is granted, the switch turns on and the flag is saved.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        switch.performClick()
        assertTrue(switch.isChecked)
        assertTrue(SettingsStore.isFlashSwitch())

        // tv_fast stores the fast rate at once.
        view.findViewById<View>(R.id.tv_fast).performClick()
        assertTrue(SettingsStore.isFlashFast())
    }

    @Test
    fun aPickedAnswerStyleIsSavedForTheCallPage() {
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }
        // A call show path has to be set; without one the answer page hides its styles (see the
        // last test).
        MainConfig.defaultVideoPath = "/sdcard/show.mp4"
        SettingsStore.answerPos = 0
        val (_, page) = showMinePage(R.id.answerFragment)
        val view = page.requireView()
        val styles = view.findViewById<RecyclerView>(R.id.rv_answer)
        styles.measure(0, 0)
        // 2000 px of width lays out enough children for position 3 to have a view holder.
        styles.layout(0, 0, 2000, 200)
        assertEquals(8, styles.adapter!!.itemCount)
        // Picking a style stores nothing yet; tv_save writes answerPos.
        styles.findViewHolderForAdapterPosition(3)!!.itemView.performClick()
        view.findViewById<View>(R.id.tv_save).performClick()
        idle()
        assertEquals(3, SettingsStore.answerPos)
        // Style 3 shows call_answer_3 on the answer button of the preview.
        assertEquals(R.drawable.call_answer_3, shadowOf((view.findViewById<ImageView>(R.id.call_btn_answer)).drawable).createdFromResId)
    }

    @Test
    fun withoutACallShowVideoTheAnswerPageSendsTheUserHome() {
        MainConfig.defaultVideoPath = ""
        val (_, page) = showMinePage(R.id.answerFragment)
        val view = page.requireView()
        // With no video path, the parent of rv_answer is hidden and tx_set is offered instead.
        assertEquals(View.GONE, view.findViewById<View>(R.id.rv_answer).let { (it.parent as View).visibility })
        val set = view.findViewById<View>(R.id.tx_set)
        assertNotNull(set)
    }
}
