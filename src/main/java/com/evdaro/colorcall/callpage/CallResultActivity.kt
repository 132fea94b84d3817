/*
 * Shows an after-call page that can appear over the lock screen. showIfNeeded checks the user's
 * settings, stores the call in the shared currentCallInfo and starts the activity. The activity
 * then shows the finished-call view for an ANSWERED call or the missed-call view for a RINGING
 * one, and each view logs an analytics event. The page closes through exitPage on its button,
 * back, a returned result, or the home key or full-screen gesture caught by a receiver that is
 * registered only between onResume and onPause.
 */
package com.evdaro.colorcall.callpage

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager

import com.ads.sdk.Analytics
import com.ads.sdk.BaseActivity
import com.ads.sdk.CallUtils
import com.ads.sdk.ContactCache
import com.ads.sdk.MissedResultBinding
import com.ads.sdk.OverResultBinding
import com.ads.sdk.SettingsStore
import com.ads.sdk.ThreadDispatcher
import com.ads.sdk.NumberFormatter
import com.evdaro.colorcall.video.rainbow.R
import com.evdaro.colorcall.video.ring.App

import java.util.HashMap

class CallResultActivity : BaseActivity() {

    private lateinit var overResultBinding: OverResultBinding
    private lateinit var missedResultBinding: MissedResultBinding

    /**
     * Listens for ACTION_CLOSE_SYSTEM_DIALOGS, whose reason extra says which system key closed the
     * dialogs. Home and the full-screen gesture close the page, matched case-insensitively, while
     * recent-apps is matched exactly and does nothing.
     */
    private val homeKeyReceiver = object : BroadcastReceiver() {
        private val SYSTEM_DIALOG_REASON_KEY = "reason"
        private val SYSTEM_DIALOG_REASON_HOME_KEY = "homekey"
        private val SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps"

        private val SYSTEM_DIALOG_REASON_FS_GESTURE = "fs_gesture"
        override fun onReceive(context: Context, intent: Intent) {
            val action: String? = intent.action
            if (TextUtils.isEmpty(action)) {
                return
            }
            if (action == Intent.ACTION_CLOSE_SYSTEM_DIALOGS) {
                val reason: String? = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY)
                if (SYSTEM_DIALOG_REASON_HOME_KEY.equals(reason, true)) {
                    finishFromReceiver(this@CallResultActivity)
                } else if (SYSTEM_DIALOG_REASON_FS_GESTURE.equals(reason, true)) {
                    finishFromReceiver(this@CallResultActivity)
                } else if (TextUtils.equals(reason, SYSTEM_DIALOG_REASON_RECENT_APPS)) {
                    // 最近任務鍵不關閉頁面
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Lets the page appear and light the screen even when the device is locked after the call.
        window.addFlags(
            WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                    or WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                    or WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                    or WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
        )
        // onNewIntent repeats this, so a new call arriving while the page is open redraws it from
        // the latest currentCallInfo.
        refreshCallState()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        refreshCallState()
    }

    override fun onResume() {
        super.onResume()
        val intentFilter = IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)
        // Registration in onResume and removal in onPause must stay paired; moving either one
        // alone would leak the receiver or make unregisterReceiver throw for a receiver that is
        // not registered.
        registerReceiver(homeKeyReceiver, intentFilter)
    }

    override fun onPause() {
        super.onPause()
        unregisterReceiver(homeKeyReceiver)
    }

    override fun onBackPressed() {
        exitPage()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        exitPage()
    }

    private fun refreshCallState() {
        // Reads the companion field, which showIfNeeded must set before the activity starts;
        // otherwise the lateinit access throws.
        val callInfo = currentCallInfo
        when (callInfo.state) {
            CallInfo.CallState.ANSWERED -> {
                showOverResult(callInfo)
            }

            CallInfo.CallState.RINGING -> {
                showMissedResult(callInfo)
            }

            else -> {
            }
        }
    }

    private fun finishFromReceiver(callResultActivity: CallResultActivity) {
        callResultActivity.exitPage()
    }

    @SuppressLint("SetTextI18n")
    private fun showOverResult(callInfo: CallInfo) {
        overResultBinding = OverResultBinding.inflate(LayoutInflater.from(this))
        setContentView(overResultBinding.root)

        overResultBinding.btnClose.setOnClickListener { v: View -> onOverResultClick(this, v) }

        val duration = callInfo.duration

        overResultBinding.tvDuration.text = NumberFormatter.formatDuration(duration.toInt())
        overResultBinding.tvTitle.setText(R.string.call_result_title)

        trackEvent("t_call_o")
    }

    @SuppressLint("SetTextI18n")
    private fun showMissedResult(callInfo: CallInfo) {
        missedResultBinding = MissedResultBinding.inflate(LayoutInflater.from(this))
        setContentView(missedResultBinding.root)

        missedResultBinding.btnClose.setOnClickListener { v: View -> onMissedResultClick(this, v) }

        // 設置名字
        missedResultBinding.tvName.text = callInfo.number

        // 從聯絡人加載名字
        callInfo.number?.let { number ->
            val binding = missedResultBinding
            // The contact lookup answers through a callback, and the name is posted through
            // ThreadDispatcher. It is applied only while the page is not finishing and the name is
            // non-blank; otherwise the raw number stays. The binding is captured locally, so a
            // later re-inflation does not redirect this update.
            ContactCache.fetchCallerInfo(
                number,
                { name, _ ->
                    ThreadDispatcher.postDelayed {
                        if (!isFinishing) {
                            if (name?.isNotBlank() == true) {
                                binding.tvName.setText(name)
                            }
                        }
                    }
                },
                {}
            )
        }

        missedResultBinding.tvDesc.text = getString(
            R.string.call_result_desp_no_answer,
            NumberFormatter.formatStartTime(callInfo.startTime)
        )
        missedResultBinding.tvTitle.setText(R.string.call_result_title_no_answer)

        trackEvent("t_call_m")
    }

    private fun trackEvent(type: String) {
        val params = HashMap<String, String>()
        params["type"] = type
        // Both views log the same event name and are told apart by the type parameter: t_call_o
        // for a finished call and t_call_m for a missed one.
        Analytics.logEvent("k_cl_dg_s", params)
    }

    companion object {

        /**
         * The handoff from showIfNeeded to the activity holds only the latest call, so a second
         * call before the page reads it replaces the first.
         */
        @JvmStatic
        lateinit var currentCallInfo: CallInfo

        @JvmStatic
        private fun onOverResultClick(activity: CallResultActivity, v: View) {
            activity.exitPage()
        }

        @JvmStatic
        private fun onMissedResultClick(activity: CallResultActivity, v: View) {
            activity.exitPage()
        }

        @JvmStatic
        fun showIfNeeded(callInfo: CallInfo) {
            if (!SettingsStore.isCallShowSwitch) {
                return
            }

            when (callInfo.state) {
                CallInfo.CallState.RINGING -> {
                    if (!SettingsStore.isRemindMissedCall) {
                        return
                    }

                    // 檢查阻止未接來電的條件
                    if (CallUtils.listener?.isSameCall(callInfo) == true && callInfo.number != null) {
                        return
                    }
                }

                CallInfo.CallState.ANSWERED -> {
                    if (!SettingsStore.isRemindCallFinish) {
                        return
                    }
                }
            }

            currentCallInfo = callInfo

            val intent = Intent(App.application, CallResultActivity::class.java)
            // NEW_TASK is needed because the activity is started from the application context
            // rather than from an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            App.application.startActivity(intent)
        }
    }
}
