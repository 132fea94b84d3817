package com.ads.sdk

import android.content.Context
import android.graphics.Color
import android.view.View

/** A black backdrop for a call page without a video. */
class BlackScreenView(context: Context) : View(context) {
    fun show() {
        setBackgroundColor(Color.BLACK)
        visibility = VISIBLE
    }
}
