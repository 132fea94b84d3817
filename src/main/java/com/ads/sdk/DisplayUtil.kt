/*
 * Converts dp to whole pixels using a density read from the system at load, and returns the
 * default display's real size.
 */
package com.ads.sdk

import android.content.res.Resources
import android.graphics.Point
import android.view.Display
import android.view.WindowManager

object DisplayUtil {

    @JvmField
    var density = Resources.getSystem().displayMetrics.density

    /**
     * Rounds to the nearest pixel at the display's density.
     */
    fun toPx(dpValue: Float): Int {
        // At density 2.75, 10dp gives round(27.5) = 28.
        return Math.round(dpValue * density)
    }

    @JvmStatic
    fun dpToPx(dpValue: Int): Int = toPx(dpValue.toFloat())

    fun getRealScreenSize(windowManager: WindowManager): Point {
        val d: Display = windowManager.getDefaultDisplay()
        val p = Point()
        d.getRealSize(p)
        return p
    }
}
