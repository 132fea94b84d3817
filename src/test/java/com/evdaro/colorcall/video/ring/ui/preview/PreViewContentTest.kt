package com.evdaro.colorcall.video.ring.ui.preview

import android.os.Looper
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import com.ads.sdk.BaseActivity
import com.ads.sdk.SettingsStore
import com.ads.sdk.waitUntil
import com.evdaro.colorcall.video.rainbow.R
import com.evdaro.colorcall.video.ring.App
import com.evdaro.colorcall.video.ring.bean.RingContact
import com.evdaro.colorcall.video.ring.ui.home.category.CategoryFragment
import com.evdaro.colorcall.video.ring.ui.home.category.CategoryTabFragment
import com.evdaro.colorcall.video.ring.ui.ring.RingFragment
import org.junit.Assert.assertEquals
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import standin.StandInServer

/** The online picker as my call show's nav_tab opens it: category tabs in preview mode for the contact, or the ring library. */
@RunWith(RobolectricTestRunner::class)
class PreViewContentTest {

    companion object {
        @get:ClassRule
        @JvmStatic
        val standIn = StandInServer()
    }

    private lateinit var controller: ActivityController<BaseActivity>

    private fun open(isVideo: Boolean, contact: RingContact): Fragment {
        // The policy is agreed before initSdks, so the SDKs start as for an agreed user.
        SettingsStore.setAgreePolicy()
        App.application.initSdks()
        controller = Robolectric.buildActivity(BaseActivity::class.java).setup()
        val activity = controller.get()
        val host = NavHostFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, host).commitNow()
        val graph = host.navController.navInflater.inflate(R.xml.nav_mine).apply { setStartDestination(R.id.preViewContentFragment) }
        // The bundle becomes the start destination's arguments: isVideo picks tabs or the ring
        // library, and contact is the one being set.
        host.navController.setGraph(graph, bundleOf("isVideo" to isVideo, "contact" to contact))
        shadowOf(Looper.getMainLooper()).idle()
        return host.childFragmentManager.primaryNavigationFragment!!
    }

    @Test
    fun videoShowsTheCategoryTabsForTheContactAndRingShowsTheRingLibrary() {
        val contact = RingContact(7, "Amy", "1007")
        val page = open(true, contact)
        var tabs: CategoryTabFragment? = null
        // Waits up to about 5 s (100 rounds of 50 ms) for the tabs to fill. Each round runs the
        // main looper so results posted from background loads land.
        for (i in 0 until 100) {
            shadowOf(Looper.getMainLooper()).idle()
            tabs = page.childFragmentManager.fragments.filterIsInstance<CategoryTabFragment>().firstOrNull()
            if (tabs?.childFragmentManager?.fragments?.isNotEmpty() == true) break
            Thread.sleep(50)
        }
        val grid = tabs!!.childFragmentManager.fragments.filterIsInstance<CategoryFragment>().first()
        assertEquals(7L, grid.contact.contactId)
        assertEquals(true, tabs.requireArguments().getBoolean("preview"))

        // Builds a new activity and replaces controller; the first page is no longer checked.
        val ring = open(false, contact)
        assertEquals(1, ring.childFragmentManager.fragments.filterIsInstance<RingFragment>().size)
    }

    @Test
    fun aRecreatedPageKeepsOnePicker() {
        for (isVideo in listOf(true, false)) {
            val shown = open(isVideo, RingContact(7, "Amy", "1007"))
            waitUntil { shown.childFragmentManager.fragments.isNotEmpty() }
            // After recreation the restored picker is the only child; the page must not add a
            // second over it.
            controller.recreate()
            shadowOf(Looper.getMainLooper()).idle()
            // The NavHostFragment is the only fragment in the activity.
            val host = controller.get().supportFragmentManager.fragments.single() as NavHostFragment
            val page = host.childFragmentManager.fragments.single { it is PreViewContentFragment }
            assertEquals(1, page.childFragmentManager.fragments.size)
        }
    }
}
