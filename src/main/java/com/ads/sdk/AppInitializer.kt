package com.ads.sdk

import android.app.Application

/**
 * The SDK steps of App.initSdks, run once the user has agreed to the privacy policy.
 */
object AppInitializer {
    /** No crash-report SDK is linked: crashes stay with the platform's own handler. */
    fun initCrashReport(app: Application) {
        Logger.d("AppInitializer", "crash report: platform default")
    }

    fun initServices(app: Application) {
    }

    /** The agreement is asked on the splash screen before this point, so nothing is left to show. */
    fun showAgreementDialog(app: Application) {
    }

    /** Ads are off in this build (XManager.isReportEnabled), so no ad slot is loaded. */
    fun initAds(app: Application) {
        if (XManager.isReportEnabled()) XManager.batchShow()
    }
}
