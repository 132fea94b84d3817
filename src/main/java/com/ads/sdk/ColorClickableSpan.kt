package com.ads.sdk

import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View

/** A link span in the given colour, without underline. */
class ColorClickableSpan(private val color: Int, private val onClick: () -> Unit) : ClickableSpan() {
    override fun onClick(widget: View) = onClick()

    override fun updateDrawState(ds: TextPaint) {
        ds.color = color
        ds.isUnderlineText = false
    }
}
