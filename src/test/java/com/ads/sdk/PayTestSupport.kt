package com.ads.sdk

import android.os.Looper
import com.evdaro.colorcall.video.ring.App
import com.tools.pay.PayCore
import org.robolectric.Shadows.shadowOf
import standin.ContentServer
import standin.PayRoutes
import java.time.Duration

/** Runs the main looper (10 ms of its clock a turn) until cond holds; server replies come from other threads. */
fun waitUntil(timeoutMs: Long = 5000, cond: () -> Boolean) {
    // The deadline is wall-clock time, while the looper clock moves 10 ms each turn.
    val end = System.currentTimeMillis() + timeoutMs
    while (!cond()) {
        // Throws IllegalStateException once the time runs out.
        check(System.currentTimeMillis() < end) { "condition not met in $timeoutMs ms" }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        // Gives threads waiting on server replies time to run.
        Thread.sleep(5)
    }
}

/** The preloader is one per process: a fresh one for each test's app, with no download left from another test. */
fun freshPreloader() = VideoPreloadManager::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)

/** A fresh pay server state, then the app's start after consent, which loads the user. */
fun startPayModule(server: ContentServer): App {
    PayRoutes.install(server)
    // Cleared so that the wait below sees this start's load, not a user left by an earlier test.
    PayCore.userInfoState.value = null
    // Consent comes first; the SDKs that load the user start only after it.
    SettingsStore.setAgreePolicy()
    App.application.initSdks()
    waitUntil { PayCore.userInfoState.value != null }
    return App.application
}
