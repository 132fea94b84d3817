package com.evdaro.colorcall.video.ring.ui.mine

import android.os.Looper
import android.widget.CompoundButton
import android.widget.EditText
import android.view.View
import com.ads.sdk.BaseActivity
import com.ads.sdk.SettingsStore
import com.evdaro.colorcall.video.rainbow.R
import com.evdaro.colorcall.video.ring.App
import com.evdaro.colorcall.video.ring.ui.feedback.FeedBackFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import standin.StandInServer

@RunWith(RobolectricTestRunner::class)
class MineSettingsTest {

    /**
     * The ClassRule gives the whole class one shared server.
     */
    companion object {
        @get:ClassRule
        @JvmStatic
        val standIn = StandInServer()
    }

    @Before
    fun agree() {
        SettingsStore.setAgreePolicy()
        App.application.initSdks()
    }

    @Test
    fun reminderSwitchesAreSavedAndReadBack() {
        val (_, page) = showMinePage(R.id.functionSettingFragment)
        // Each switch change is saved at once.
        page.requireView().findViewById<CompoundButton>(R.id.missed_call_switch).isChecked = false
        page.requireView().findViewById<CompoundButton>(R.id.call_finish_switch).isChecked = false
        assertFalse(SettingsStore.isRemindMissedCall)
        // This is a new activity and host, so the values come from the store and not from the old
        // views.
        val (_, again) = showMinePage(R.id.functionSettingFragment)
        assertFalse(again.requireView().findViewById<CompoundButton>(R.id.missed_call_switch).isChecked)
        assertFalse(again.requireView().findViewById<CompoundButton>(R.id.call_finish_switch).isChecked)
    }

    @Test
    fun feedbackNamesTheEmptyField() {
        val activity = Robolectric.buildActivity(BaseActivity::class.java).setup().get()
        val page = FeedBackFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, page).commitNow()
        shadowOf(Looper.getMainLooper()).idle()
        // The checks run in order: empty content, then empty phone, then blank info.
        val submit = page.requireView().findViewById<View>(R.id.btn_submit)
        submit.performClick()
        assertEquals(activity.getString(R.string.toast_feed_back_empty), ShadowToast.getTextOfLatestToast())
        page.requireView().findViewById<EditText>(R.id.et_content).setText("好用")
        submit.performClick()
        assertEquals(activity.getString(R.string.toast_phone_empty), ShadowToast.getTextOfLatestToast())
        // A single space gets past the empty-content check, but it still fails the info check.
        page.requireView().findViewById<EditText>(R.id.et_content).setText(" ")
        page.requireView().findViewById<EditText>(R.id.et_phone).setText("13800000000")
        submit.performClick()
        assertEquals(activity.getString(R.string.toast_info_empty), ShadowToast.getTextOfLatestToast())
    }
}
