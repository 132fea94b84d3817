package com.milavia.mango.video

import androidx.fragment.app.Fragment
import com.ads.sdk.BaseActivity
import com.ads.sdk.SettingsStore
import com.evdaro.colorcall.video.ring.App
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper

/** Runs the main looper until [condition] holds (answers from the stand-in server come through it). */
fun waitUntil(condition: () -> Boolean) {
    // Waits at most 8 s.
    val end = System.currentTimeMillis() + 8000
    while (!condition() && System.currentTimeMillis() < end) {
        ShadowLooper.idleMainLooper()
        // Short sleeps leave the server threads time to answer.
        Thread.sleep(20)
    }
    // A last idle, then the assert, so a timeout fails the test instead of passing in silence.
    ShadowLooper.idleMainLooper()
    assertTrue(condition())
}

/** The app's start after consent: VideoSdk.init runs from initSdks. */
fun startApp() {
    SettingsStore.setAgreePolicy()
    App.application.initSdks()
}

/** An activity that shows [fragment] as its page. */
fun <F : Fragment> host(fragment: F): ActivityController<BaseActivity> {
    val controller = Robolectric.buildActivity(BaseActivity::class.java).setup()
    // commitNow attaches the fragment at once; the idle then runs the work it posted.
    controller.get().supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
    ShadowLooper.idleMainLooper()
    return controller
}
