package com.ads.sdk

import android.app.Activity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import com.evdaro.colorcall.video.rainbow.R

/** Small effects of the video part. */
object AnimationUtils {
    /** A heart that grows and fades at (x, y) of the activity's window. */
    @JvmStatic
    fun showLikeAnimation(activity: Activity?, x: Float, y: Float) {
        val root = activity?.window?.decorView as? ViewGroup ?: return
        val size = DisplayUtil.dpToPx(80)
        val heart = ImageView(activity).apply {
            setImageResource(R.drawable.video_praise_red)
            translationX = x - size / 2f
            translationY = y - size / 2f
        }
        root.addView(heart, FrameLayout.LayoutParams(size, size))
        heart.animate().scaleX(1.6f).scaleY(1.6f).alpha(0f).setDuration(600)
            .withEndAction { root.removeView(heart) }.start()
    }
}
