package com.evdaro.colorcall.video.ring

import com.ads.sdk.AdManager
import com.ads.sdk.SettingsStore
import com.milavia.mango.video.sdk.VideoSdk
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    @Test
    fun sdksStartOnlyOnceTheUserHasAgreed() {
        // Robolectric has already run App.onCreate, before any consent.
        val app = RuntimeEnvironment.getApplication() as App
        assertSame(app, App.application)
        val db = app.getDatabasePath("rainbow.db")

        // onCreate ran without consent: nothing was initialised for this app
        app.initSdks()
        assertFalse(SettingsStore.isAgreePolicy())
        assertNotSame(app, VideoSdk.getInstance().context)
        assertFalse(db.exists())

        // After agreeing, the same call starts the video SDK, the ads and creates rainbow.db.
        SettingsStore.setAgreePolicy()
        app.initSdks()
        assertSame(app, VideoSdk.getInstance().context)
        assertTrue(db.exists())
        assertTrue(AdManager.getInstance().initialized)
    }
}
