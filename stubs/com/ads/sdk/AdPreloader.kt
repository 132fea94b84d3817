// Stand-in for the ad SDK's reward-video preloader and interstitial ad: ads are off, so nothing is
// loaded and no interstitial is ever made.
package com.ads.sdk

import android.app.Activity

object AdPreloader {
    fun preload(activity: Activity) {}
}

interface InterstitialAdController {
    fun show()
}
