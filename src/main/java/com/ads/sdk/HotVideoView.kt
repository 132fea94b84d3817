package com.ads.sdk

import android.annotation.SuppressLint
import android.content.Context
import android.view.MotionEvent
import android.view.ViewGroup
import org.greenrobot.eventbus.EventBus

/**
 * The one looping player that the feed and the wallpaper preview move from page to page. It tells
 * its play-state listener each state, posts PlayStateClickEvent on a tap and, when playback ends
 * (pause or release), VideoPlayTimeEvent with the time played since mWhenStartPlay.
 */
@SuppressLint("ViewConstructor")
open class HotVideoView(context: Context) : VideoPlayer(context) {
    @JvmField
    var mWhenStartPlay = 0L
    private var playStateListener: PlayerStateListener? = null

    init {
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        setLooping(true)
        addOnStateChangeListener(object : StateListener {
            override fun onPlayerStateChanged(playerState: Int) {}

            override fun onPlayStateChanged(playState: Int) {
                // Stamps only when no time is pending, so later playing states keep the first
                // start.
                if (playState == STATE_PLAYING && mWhenStartPlay == 0L) mWhenStartPlay = System.currentTimeMillis()
                playStateListener?.onStateChanged(playState)
            }
        })
    }

    fun setPlayStateListener(listener: PlayerStateListener?) {
        playStateListener = listener
    }

    override fun pause() {
        // Reported before super.pause; the stamp resets, so release reports nothing until play
        // starts again.
        reportPlayTime()
        super.pause()
    }

    override fun release() {
        reportPlayTime()
        super.release()
    }

    private fun reportPlayTime() {
        if (mWhenStartPlay > 0) {
            EventBus.getDefault().post(VideoPlayTimeEvent(System.currentTimeMillis() - mWhenStartPlay))
            mWhenStartPlay = 0
        }
    }

    fun detachFromParent() {
        (parent as? ViewGroup)?.removeView(this)
    }

    /**
     * Takes every touch from the children so that onTouchEvent sees the tap.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean = true

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Posts only for a tap while playing; the touch is consumed either way.
        if (event.action == MotionEvent.ACTION_UP && isPlaying) EventBus.getDefault().post(PlayStateClickEvent())
        return true
    }
}
