package com.ads.sdk

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/** A one-line hint that scrolls across the guide panel while it runs. */
class GuideBannerView(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {
    fun start() {
        // Marquee text scrolls only while the view is selected.
        isSelected = true
    }

    fun stop() {
        isSelected = false
    }
}
