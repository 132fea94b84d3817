// Stand-in for the ad SDK's reward-ad preloader, which no registry serves: it loads no ads.
package com.ads.sdk

import android.app.Activity

object RewardAdPreloader {
    fun preload(activity: Activity) {}
}
