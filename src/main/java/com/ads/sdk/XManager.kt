/*
 * Reports ad shows, clicks and batch shows to AdSdk under one user id; the other hooks return
 * fixed values or do nothing.
 */
package com.ads.sdk

import android.app.Activity
import android.app.Application
import com.bx.adsdk.bean.BatchBean

object XManager {

    /**
     * Base58 of the user token's bytes, cut to 64 characters and computed once per process.
     */
    private val userIdLazy by lazy {
        Base58Encoder.encode(UserTokenProvider.getToken().toByteArray()).take(64)
    }

    fun batchShow() {
        Logger.log("XManager", "batchShow: ON")
        // Sends two fixed place ids with empty extra fields.
        AdSdk.batchShow(getUserId(), arrayListOf(
            BatchBean("3594", "", ""),
            BatchBean("3595", "", "")
        ))
    }

    fun isPreloadEnabled(): Boolean {
        return false
    }

    fun isReportEnabled(): Boolean {
        return false
    }

    fun onStop() {
    }

    fun getUserId(): String {
        return userIdLazy
    }

    fun init(context: Application) {
    }

    fun showAd(adPosition: AdPosition, context: Activity) {
    }

    fun reportClick(placeId: String) {
        Logger.log("XManager", "reportClick: $placeId")
        AdSdk.click(getUserId(), placeId, "", "")
    }

    fun reportShow(placeId: String) {
        Logger.log("XManager", "reportShow: $placeId")
        AdSdk.exposure(getUserId(), placeId, "", "")
    }

    fun release() {
    }
}
