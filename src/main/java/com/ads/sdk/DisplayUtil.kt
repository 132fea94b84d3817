package com.ads.sdk

import android.graphics.Point
import android.view.Display
import android.view.WindowManager

object DisplayUtil {

    @JvmField
    var density = 1f

    /**
     * Rounds to the nearest pixel; density stays 1 until set, so dp equals px.
     */
    fun toPx(dpValue: Float): Int {
        return Math.round(dpValue * density)
    }

    fun getRealScreenSize(windowManager: WindowManager): Point {
        val d: Display = windowManager.getDefaultDisplay()
        val p = Point()
        // Real size includes system decoration areas such as the navigation bar.
        d.getRealSize(p)
        return p
    }
}
