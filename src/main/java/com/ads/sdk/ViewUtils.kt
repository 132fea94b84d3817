package com.ads.sdk

import android.graphics.Rect
import android.view.MotionEvent
import android.view.View

object ViewUtils {
    /** Whether the event's raw (screen) point lies inside the view's on-screen bounds. */
    @JvmStatic
    fun isTouchInside(view: View, event: MotionEvent): Boolean {
        val location = IntArray(2)
        view.getLocationOnScreen(location)
        return Rect(location[0], location[1], location[0] + view.width, location[1] + view.height)
            .contains(event.rawX.toInt(), event.rawY.toInt())
    }
}
