/*
 * Converts dp to pixels rounded to nearest, caching density from the first context it is given.
 */
package com.ads.sdk

import android.content.Context

object DensityUtil {

    private var density = 0f

    @JvmStatic
    fun dp2px(context: Context, dpValue: Float): Int {
        if (dpValue <= 0F) return 0
        if (density == 0f) density = context.resources.displayMetrics.density
        return (dpValue * density + 0.5f).toInt()
    }

}
