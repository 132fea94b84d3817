package com.ads.sdk

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.view.View

/** Gives a view a rounded background that casts a soft shadow (sizes in px). */
object ShadowUtil {
    fun setShadow(view: View, bgColor: Int, radius: Int, shadowColor: Int, shadowRadius: Int, offsetX: Int, offsetY: Int) {
        // Paint shadows are drawn only in software.
        view.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        // radius is the corner radius. The shadow's blur and offsets go into the paint.
        view.background = ShadowDrawable(bgColor, radius.toFloat(), shadowColor, shadowRadius.toFloat(), offsetX.toFloat(), offsetY.toFloat())
    }

    private class ShadowDrawable(
        bgColor: Int, private val radius: Float, shadowColor: Int,
        private val shadowRadius: Float, offsetX: Float, offsetY: Float
    ) : Drawable() {
        private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = bgColor
            // The shadow follows the shape drawn with this paint, so it takes the outline of the
            // rounded rect.
            setShadowLayer(shadowRadius, offsetX, offsetY, shadowColor)
        }
        private val rect = RectF()

        override fun onBoundsChange(bounds: Rect) {
            rect.set(bounds)
            // This leaves room for the blur on each side. A 100x40 view with shadowRadius 8 draws
            // an 84x24 rect.
            rect.inset(shadowRadius, shadowRadius)
        }

        override fun draw(canvas: Canvas) = canvas.drawRoundRect(rect, radius, radius, paint)

        override fun setAlpha(alpha: Int) {
            paint.alpha = alpha
        }

        override fun setColorFilter(colorFilter: ColorFilter?) {
            paint.colorFilter = colorFilter
        }

        @Deprecated("Deprecated in Java")
        override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
    }
}
