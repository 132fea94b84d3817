package com.evdaro.colorcall.video.ring.ui.mine

import android.os.Looper
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import com.ads.sdk.BaseActivity
import com.evdaro.colorcall.video.rainbow.R
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** A Mine page as the Mine navigation shows it: a NavHostFragment with the app's graph, started at [destination]. */
fun showMinePage(destination: Int): Pair<BaseActivity, Fragment> {
    val activity = Robolectric.buildActivity(BaseActivity::class.java).setup().get()
    val host = NavHostFragment()
    activity.supportFragmentManager.beginTransaction().add(android.R.id.content, host).commitNow()
    // This is the Mine graph with its start moved to destination, so the page opens without
    // navigating from the graph's start.
    val graph = host.navController.navInflater.inflate(R.xml.nav_mine).apply { setStartDestination(destination) }
    host.navController.setGraph(graph, null)
    // Idling lets the controller commit the start fragment before primaryNavigationFragment is
    // read.
    shadowOf(Looper.getMainLooper()).idle()
    return activity to host.childFragmentManager.primaryNavigationFragment!!
}
