// Stand-in for the XiaoMan ad SDK's report calls, which no registry serves: it shows no ads and
// logs what it is told.
package com.ads.sdk

import android.util.Log
import com.bx.adsdk.bean.BatchBean

object AdSdk {
    fun batchShow(userId: String, beans: ArrayList<BatchBean>) {
        Log.d("AdSdk", "batchShow $userId ${beans.map { it.placeId }}")
    }

    fun click(userId: String, placeId: String, extra1: String, extra2: String) {
        Log.d("AdSdk", "click $userId $placeId")
    }

    fun exposure(userId: String, placeId: String, extra1: String, extra2: String) {
        Log.d("AdSdk", "exposure $userId $placeId")
    }
}
