/*
 * Shows a success panel after a ring was set, with a title, tips text, an optional action button
 * and a close button. Back and outside taps do not close it; the close button does. The public
 * fields must be set before the view is bound, since bindView reads them once. Button taps are
 * reported through Analytics together with the from argument, and on the first resume a one-second
 * timer may close the dialog by itself.
 */
package com.evdaro.colorcall.video.ring.dialog

import androidx.core.content.ContextCompat

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.ads.sdk.Analytics
import com.ads.sdk.DisplayUtil
import com.ads.sdk.ShadowUtil
import com.ads.sdk.ThreadDispatcher
import com.evdaro.colorcall.lib.dialog.BaseLDialog
import com.evdaro.colorcall.video.rainbow.R
import com.evdaro.colorcall.video.ring.App

/**
 * 设置铃声成功
 */
class SettingRingSuccessDialog() : BaseLDialog<SettingRingSuccessDialog>() {

    /** "from" names the flow that set the ring (it goes with every report of this dialog). */
    constructor(from: String) : this() {
        arguments = Bundle().apply { putString("from", from) }
    }

    var showSettingButton = false
    var settingButtonText = ""
    /**
     * When showSettingButton is true, compactLayout hides both the button and the tips and
     * tightens the title margins instead.
     */
    var compactLayout = false
    var onSettingClickListener: (() -> Unit)? = null
    /** Closes the dialog a second after it shows (after a rewarded flow). */
    var autoDismiss = false
    /**
     * Makes sure the auto-dismiss timer is scheduled only on the first resume of this instance.
     */
    private var resumeReported = false

    init {
        setWidthScale(0.73f)
        setCancelableOutside(false)
        setBackCancelable(false)
    }

    private val from by lazy {
        // requireArguments throws when no arguments were set, which happens here on the first
        // report; a missing key gives an empty string.
        this.requireArguments().getString("from", "")
    }

    var title: String = ""
    var tips: String = ""

    override fun layoutId(): Int {
        return R.layout.dialog_setting_ring_success
    }

    fun onSettingClick(view: View) {
        // The event type depends on the button text: text equal to the wallpaper_description
        // string gives one code, and any other text gives the other. The listener runs after the
        // report, and this method does not dismiss the dialog.
        val type = if (settingButtonText == App.application.getString(R.string.wallpaper_description)) {
            "ss_dl_c_wr"
       }else {
            "ss_dl_c_vo"
       }
        reportAction(type)
        onSettingClickListener?.invoke()
    }

    fun onCloseClick(view: View) {
        dismissDialog()
        reportAction("ss_dl_c_ce")
    }

    private fun reportAction(actionType: String) {
        val valMap = HashMap<String, String>()
        valMap.put("set_te", from)
        valMap.put("act_te", actionType)
        Analytics.logEvent("k_st_ss_dl_c", valMap)
    }

    override fun onResume() {
        super.onResume()
        if (!resumeReported) {
            resumeReported = true
            // autoDismiss is read when the timer fires, not when it is posted, so setting it
            // within that second still counts.
            ThreadDispatcher.postDelayed(1000) {
                // 判断弹窗还在
                if (isAdded && autoDismiss) dismissDialog()
            }
        }
    }

    override fun bindView(view: View) {
        view.findViewById<TextView>(R.id.tv_title).setText(title)
        val tipsText = view.findViewById<TextView>(R.id.tv_tips)
                .apply { setText(tips) }
        if (!showSettingButton) {
            view.findViewById<TextView>(R.id.btn_setting).visibility = View.GONE
        } else {
            if (!compactLayout) {
                view.findViewById<TextView>(R.id.btn_setting).apply {
                    setText(settingButtonText)
                    setOnClickListener {
                        onSettingClick(it)
                    }
                }
            } else {
                view.findViewById<TextView>(R.id.btn_setting).visibility = View.GONE
                tipsText.visibility = View.GONE

                view.findViewById<TextView>(R.id.tv_title).run {
                    (layoutParams as LinearLayout.LayoutParams).apply {
                        bottomMargin =  DisplayUtil.dpToPx(20)
                        topMargin =  DisplayUtil.dpToPx(10)
                    }
                }
            }
        }
        view.findViewById<ImageView>(R.id.btn_circle_close).setOnClickListener {
            onCloseClick(it)
        }
        //背景投影
        ShadowUtil.setShadow(
            view.findViewById<View>(R.id.view_bg),
            ContextCompat.getColor(App.application, R.color.color_FF1E212C),
            DisplayUtil.toPx(6.7f),
            ContextCompat.getColor(App.application, R.color.color_30000000),
            DisplayUtil.toPx(6.7f),
            -DisplayUtil.toPx(4f), -DisplayUtil.toPx(4f)
        )
    }
}
