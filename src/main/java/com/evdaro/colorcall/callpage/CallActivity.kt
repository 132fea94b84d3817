/*
 * Shows a full-screen incoming-call page over the lock screen, with a looping video behind the
 * caller's number, name and photo, and answer and reject buttons. A caller calls launch with a
 * CallInfo, which is kept in a companion field and read by initViews and the lifecycle methods
 * after the activity starts. The playback listener loops the video, pauses and resumes it around
 * buffering, and shows a black background on error. Answering or rejecting releases the ringer and
 * finishes the page. onResume records the running instance so endActiveCall can finish it, and
 * onPause and onResume close the page once the call has ended.
 */
package com.evdaro.colorcall.callpage

import android.annotation.TargetApi
import android.content.Intent
import android.media.MediaPlayer
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.WindowManager
import com.bumptech.glide.Glide
import com.ads.sdk.ActivityCallBinding
import com.ads.sdk.BaseActivity
import com.ads.sdk.CallUtils
import com.ads.sdk.ContactCache
import com.ads.sdk.SettingsStore
import com.ads.sdk.ThreadDispatcher
import com.ads.sdk.UiTracker
import com.ads.sdk.StatusBarHelper
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.evdaro.colorcall.callpage.play.VideoPlaybackListener
import com.evdaro.colorcall.video.ring.App
import com.evdaro.colorcall.video.ring.bean.RingContact
import com.evdaro.colorcall.video.ring.ui.answer.FragmentAnswer

class CallActivity : BaseActivity() {

    /**
     * Set in onCreate before initViews, so the listener callbacks below depend on arriving after
     * onCreate.
     */
    lateinit var binding: ActivityCallBinding

    val playerListener = object : VideoPlaybackListener {

        override fun onPrepared(mp: MediaPlayer) {
            binding.callSvv.startPlayback()
        }

        override fun onCompletion(mp: MediaPlayer) {
            if (!isFinishing) {
                // Reopening the source on completion makes the video loop; it is skipped while
                // finishing so a closing page does not restart playback.
                binding.callSvv.openSource()
            }
        }

        override fun onError(mp: MediaPlayer, what: Int, extra: Int): Boolean {
            if (!isFinishing) {
                CallScreenHelper.showBlackBackground(binding.callContentCl)
            }
            return false
        }

        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        override fun onInfo(mp: MediaPlayer, what: Int, extra: Int): Boolean {
            when {
                // Until the first frame renders, the view's background stays visible behind the
                // video; clearing it then reveals the video.
                what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START -> binding.callSvv.background = null
                what == MediaPlayer.MEDIA_INFO_BUFFERING_START -> {
                    if (!isFinishing) {
                        binding.callSvv.pausePlayback()
                    }
                }
                what == MediaPlayer.MEDIA_INFO_BUFFERING_END -> {
                    if (!isFinishing) {
                        binding.callSvv.startPlayback()
                    }
                }
            }
            // Returns false for every info code, so no info event is reported as handled.
            return false
        }

        override fun onPlayStateChanged(isPlaying: Boolean) {
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarHelper.setImmersive(this)
        window.addFlags(
            WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                or WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                or WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                or WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
        )
        binding = ActivityCallBinding.inflate(LayoutInflater.from(this))
        // API 27 added setShowWhenLocked; the window flags above cover earlier releases.
        if (Build.VERSION.SDK_INT >= 27) setShowWhenLocked(true)
        lifecycle.addObserver(binding.callSvv)
        setContentView(binding.root)
        initViews()
    }

    fun initViews() {
        // sCallInfo is lateinit, so reading it before launch has ever set it throws
        // UninitializedPropertyAccessException.
        val callInfo = sCallInfo
        val number = callInfo.number
        binding.callNumber.text = number
        val resources = FragmentAnswer.answerResources
        // answerPos indexes answerResources, so a stored value outside the list's range throws
        // here.
        binding.callBtnReject.setImageResource(resources[SettingsStore.answerPos].rejectRes)
        binding.callBtnAnswer.setImageResource(resources[SettingsStore.answerPos].answerRes)
        // Falls back to DEFAULT_CONTACT when the number is null, when the cache has no entry, or
        // when the entry has no contact.
        val ringContact = if (number != null) ContactCache.lookup(number)?.contact ?: RingContact.DEFAULT_CONTACT else RingContact.DEFAULT_CONTACT
        CallScreenHelper.bindCallButtons(
            playerListener,
            binding.callBtnReject,
            binding.callBtnAnswer,
            binding.callSvv,
            binding.callContentCl,
            object : CallScreenHelper.CallbackListener {
                override fun onAccept() {
                    UiTracker.reportCallPageAction()
                    // Marking answered and showing the ongoing call run only on API 23+, while
                    // answerCallFromApp runs on every version.
                    if (Build.VERSION.SDK_INT >= 23) {
                        sCallInfo.markAnswered()
                        val number = sCallInfo.number
                        if (number != null) {
                            CallScreenHelper.showOngoingCall(number)
                        }
                    }
                    CallUtils.answerCallFromApp()
                    CallScreenHelper.releaseRinger()
                    endCall()
                }

                override fun onReject() {
                    CallUtils.endCallWithListener(sCallInfo)
                    CallScreenHelper.releaseRinger()
                    UiTracker.reportCallPageAction()
                    endCall()
                }
            },
            ringContact
        )
        if (number != null) {
            ContactCache.fetchCallerInfo(number, { displayName, photoUri ->
                ThreadDispatcher.postDelayed {
                    // The update is posted, so the page may already be finishing; returning then
                    // avoids touching views or starting a Glide load.
                    if (isFinishing) return@postDelayed
                    // A blank name or photo leaves the current text or avatar as it is.
                    if (!displayName.isNullOrBlank()) {
                        binding.callName.text = displayName
                    }
                    if (!photoUri.isNullOrBlank()) {
                        Glide.with(this@CallActivity)
                            .load(photoUri)
                            .apply(RequestOptions.bitmapTransform(CircleCrop()))
                            .into(binding.callAvatar)
                    }
                }
            }, {})
        }
        // When instance is null, the page count is not incremented.
        CallLogMgr.instance?.incrementCallPageCount()
    }

    override fun onPause() {
        super.onPause()
        val callInfo = sCallInfo
        // Covers a call that ended while the page was paused or not yet shown.
        if (callInfo.isEnded) {
            endCall()
        }
        // Clearing sActivity on pause means endActiveCall reaches the page only while it is
        // resumed.
        sActivity = null
    }

    override fun onDestroy() {
        if (sActivity != null) {
            sActivity = null
        }
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        val callInfo = sCallInfo
        if (callInfo.isEnded) {
            endCall()
        } else {
            // Only a page for a call still in progress registers itself.
            sActivity = this
        }
    }

    /**
     * The empty body keeps the back key from closing the page, leaving the call buttons as the way
     * out.
     */
    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
    }

    private fun endCall() = finish()

    companion object {

        private lateinit var sCallInfo: CallInfo

        private var sActivity: CallActivity? = null

        fun launch(callInfo: CallInfo) {
            // Only the latest CallInfo is kept; a second launch replaces it for any page that
            // reads it later.
            sCallInfo = callInfo
            val appContext = App.application
            val intent = Intent(appContext, CallActivity::class.java)
            // NEW_TASK is required because the activity is started from the application context
            // rather than from an activity.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            appContext.startActivity(intent)
        }

        fun endActiveCall() {
            // Does nothing when no page is currently resumed.
            sActivity?.endCall()
        }
    }
}
