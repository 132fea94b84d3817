/*
 * Coordinates the on-screen parts of a call. showIncomingCall opens CallActivity and a
 * CallWindowManager overlay, and it keeps the overlay in activeHelper. onCallRemoved tears both
 * down, resets vibration and passes the call to CallResultActivity. bindCallButtons wires an
 * incoming-call page's accept and reject buttons to a callback, wobbles the accept button, and
 * plays the contact's muted video or falls back to a black background.
 */
package com.evdaro.colorcall.callpage

import android.animation.ValueAnimator
import android.graphics.Color
import android.view.View
import android.view.ViewGroup

import com.ads.sdk.BlackScreenView
import com.ads.sdk.MainConfig
import com.ads.sdk.SettingsStore
import com.ads.sdk.VibrationController
import com.evdaro.colorcall.callpage.play.TextureVideoView
import com.evdaro.colorcall.callpage.play.VideoPlaybackListener
import com.evdaro.colorcall.video.ring.App
import com.evdaro.colorcall.video.ring.bean.RingContact

object CallScreenHelper {
    /**
     * This is set only when the overlay reports that it was shown. releaseRinger dismisses and
     * clears it, so the overlay step of a second release does nothing.
     */
    private var activeHelper: CallWindowManager? = null

    interface CallbackListener {
        fun onAccept()

        fun onReject()
    }

    fun releaseRinger() {
        CallActivity.endActiveCall()

        // 隱藏來電螢幕
        activeHelper?.let {
            it.dismiss()
        }
        activeHelper = null
    }

    /**
     * Falls back to MainConfig.defaultVideoPath for a null contact, for the default contact, or
     * for a contact without a video ringtone. Only a contact with isVideoRingSet gets its own
     * videoRingPath.
     */
    fun resolveVideoPath(ringContact: RingContact?): String {
        if (ringContact == null) {
            return MainConfig.defaultVideoPath
        }

        if (ringContact.isDefaultContact) {
            // 預設視訊
            return MainConfig.defaultVideoPath
        }

        // 如果有設定來電鈴聲影片
        if (ringContact.isVideoRingSet) {
            return ringContact.videoRingPath
        } else {
            // 沒有設定則使用預設影片
            return MainConfig.defaultVideoPath
        }
    }

    fun onCallRemoved(callInfo: CallInfo) {
        reset()

        showCallResult(callInfo)
    }

    private fun reset() {
        releaseRinger()

        // 重置震動
        VibrationController.reset()
    }

    fun showIncomingCall(callInfo: CallInfo) {
        if (!SettingsStore.isCallShowSwitch) {
            // 全域開關
            return
        }
        // The activity launches before the overlay, and any exception while building or showing
        // the overlay is swallowed, so the activity still stands.
        CallActivity.launch(callInfo)

        try {
            val windowManager = CallWindowManager(App.application)

            // 顯示來電螢幕
            if (windowManager.show(callInfo)) {
                activeHelper = windowManager
                // The page counter counts only overlays that actually showed.
                CallLogMgr.instance?.incrementCallPageCount()
            }
        } catch (ignored: Exception) {
        }
    }

    /**
     * 顯示通話結果
     */
    fun showCallResult(callInfo: CallInfo) {
        CallResultActivity.showIfNeeded(callInfo)
    }

    fun showOngoingCall(number: String) {
        OnGoingActivity.start(number)
    }

    /**
     * 黑色背景
     */
    fun showBlackBackground(container: ViewGroup) {
        val blackScreenView = BlackScreenView(App.application)

        blackScreenView.setBackgroundColor(Color.BLACK)

        // Index 0 puts the black view beneath every existing child, so the call controls stay on
        // top.
        container.addView(
            blackScreenView,
            0,
            ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        )

        blackScreenView.show() // 顯示黑色背景
    }

    fun bindCallButtons(
        listeners: VideoPlaybackListener,
        rejectBtn: View,
        acceptBtn: View,
        videoView: TextureVideoView,
        container: ViewGroup,
        callback: CallbackListener,
        ringContact: RingContact = RingContact.DEFAULT_CONTACT
    ) {
        rejectBtn.setOnClickListener { callback.onReject() }

        acceptBtn.setOnClickListener { callback.onAccept() }

        // The pivot sits at the top-left corner, so the rotation swings the button around that
        // corner.
        acceptBtn.pivotX = 0f
        acceptBtn.pivotY = 0f

        val animator = ValueAnimator.ofFloat(
            0f,
            1f
        ).setDuration(400)

        animator.repeatMode = ValueAnimator.REVERSE
        animator.addUpdateListener { animation: ValueAnimator ->
            val value = animation.getAnimatedValue() as Float
            // Negated, so the button tilts up to -30 degrees and rises up to 50 px, then reverses,
            // over 400 ms each way until the button leaves the screen.
            val factor = -value
            acceptBtn.setRotation(30 * factor)
            acceptBtn.setTranslationY((factor * 50))
        }
        animator.repeatCount = ValueAnimator.INFINITE
        animator.start()
        // The wobble lasts while the button is on screen: a page that goes away detaches it.
        acceptBtn.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            // Restarts the wobble if the button is attached again after a detach.
            override fun onViewAttachedToWindow(v: View) = animator.start()
            override fun onViewDetachedFromWindow(v: View) = animator.cancel()
        })

        val path = resolveVideoPath(ringContact)

        // A blank path means there is no video to play, so the black background takes its place. A
        // video that does play has its volume set to 0.
        if (path.isNotBlank()) {
            videoView.setListeners(listeners)

            videoView.setVisibility(View.VISIBLE)

            videoView.setVideoPath(path)
            videoView.setVolume(0f)
        } else {
            showBlackBackground(container)
        }
    }
}
