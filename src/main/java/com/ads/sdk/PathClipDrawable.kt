package com.ads.sdk

import android.graphics.Canvas
import android.graphics.Path
import android.graphics.drawable.Drawable
import androidx.appcompat.graphics.drawable.DrawableWrapperCompat

/** Draws the wrapped drawable everywhere except inside the clip path (the guide's hole). */
class PathClipDrawable(drawable: Drawable) : DrawableWrapperCompat(drawable) {
    private var clipPath: Path? = null

    fun setClipPath(path: Path) {
        clipPath = path
        invalidateSelf()
    }

    override fun draw(canvas: Canvas) {
        // With no path set, the whole drawable is drawn.
        val path = clipPath ?: return super.draw(canvas)
        // save/restore keeps the clip-out from affecting later drawing on the same canvas.
        canvas.save()
        canvas.clipOutPath(path)
        super.draw(canvas)
        canvas.restore()
    }
}
