package com.ads.sdk

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView

/** The centred message a list shows in its place when it has nothing. */
class EmptyView(context: Context) : AppCompatTextView(context) {
    /**
     * Styled in code, so it needs no layout or attributes.
     */
    init {
        gravity = Gravity.CENTER
        setTextColor(Color.GRAY)
    }
}
