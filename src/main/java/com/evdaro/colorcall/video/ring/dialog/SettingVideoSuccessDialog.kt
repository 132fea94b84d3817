/*
 * Shows a centered, full-screen, non-cancelable confirmation dialog. Its title, tips and button
 * text come from setters that must run before it is shown, because bindView copies those fields
 * into the views only once. In normal mode the button logs an analytics event and then calls the
 * optional action listener. In compact mode the button and tips are hidden and the title margins
 * are tightened. Every tap is logged through trackAction together with the from value kept in the
 * fragment arguments.
 */
package com.evdaro.colorcall.video.ring.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.ads.sdk.Analytics
import com.ads.sdk.DisplayUtil
import com.ads.sdk.ThreadDispatcher
import com.evdaro.colorcall.lib.dialog.BaseLDialog
import com.evdaro.colorcall.video.ring.App
import com.evdaro.colorcall.video.rainbow.R

class SettingVideoSuccessDialog() :
    BaseLDialog<SettingVideoSuccessDialog>() {

    /**
     * Putting from in the arguments Bundle lets it survive the fragment being re-created through
     * the no-argument constructor.
     */
    constructor(from: String): this() {
        arguments = Bundle().apply {
            putString("from", from)
        }
    }

    /**
     * Read once on first use. An absent key gives an empty string, but requireArguments throws if
     * the dialog was built with the no-argument constructor and given no arguments.
     */
    val from: String by lazy { requireArguments().getString("from", "") }

    private var listener: Function0<Unit>? = null
    private var title = ""
    private var tips = ""
    private var buttonText = ""
    private var compactMode = false
    private var autoDismiss = false
    private var delayPosted = false

    init {
        setWidthScale(1f)
        setHeightScale(1f)
        isCancelable = false
        setCancelableOutside(false)
    }

    override fun setupWindow() {
        dialog?.window?.let {
            val lp = it.attributes
            lp.gravity = Gravity.CENTER
            it.attributes = lp
            it.setBackgroundDrawableResource(R.drawable.def_dialog_bg)
        }
    }

    override fun layoutId(): Int = R.layout.dialog_setting_video_success

    override fun bindView(v: View) {
        v.findViewById<TextView>(R.id.tv_title).text = title
        val text = v.findViewById<TextView>(R.id.tv_tips)
        text.text = tips
        if (!compactMode) {
            v.findViewById<TextView>(R.id.btn_setting).let {
                it.text = buttonText
                it.setOnClickListener {
                    // The event name depends on the button text: text equal to the
                    // wallpaper_description string logs ss_dl_c_wr, and any other text logs
                    // ss_dl_c_vo.
                    trackAction(if (buttonText == App.application.getString(R.string.wallpaper_description))
                        "ss_dl_c_wr"
                    else
                        "ss_dl_c_vo"
                    )
                    listener?.invoke()
                }
            }
        } else {
            // Compact mode hides the button and tips. The cast below needs tv_title to sit in a
            // LinearLayout, and its margins become 10dp above and 20dp below.
            v.findViewById<TextView>(R.id.btn_setting).visibility = View.GONE
            text.visibility = View.GONE
            (v.findViewById<TextView>(R.id.tv_title).layoutParams as LinearLayout.LayoutParams).apply {
                DisplayUtil.dpToPx(20).let {
                    bottomMargin = it
                }
                DisplayUtil.dpToPx(10).let {
                    topMargin = it
                }
            }
        }
        v.findViewById<ImageView>(R.id.btn_circle_close)
            .setOnClickListener {
                // The dialog is dismissed before logging, and from is still readable afterwards
                // because it comes from the fragment arguments.
                dismiss()
                trackAction("ss_dl_c_ce")
            }
    }

    override fun onResume() {
        super.onResume()
        if (!delayPosted) {
            delayPosted = true
            ThreadDispatcher.instance.postDelayed(1000) {
                isAdded
            }
        }
    }

    fun setTitle(title: String) {
        this.title = title
    }

    fun setTips(tips: String) {
        this.tips = tips
    }

    fun setButtonText(b: String) {
        this.buttonText = b
    }

    fun setAutoDismiss(isAuto: Boolean) {
        this.autoDismiss = isAuto
    }

    fun setCompactMode(compact: Boolean) {
        this.compactMode = compact
    }

    fun setOnActionListener(l: () -> Unit) {
        this.listener = l
    }

    fun trackAction(act: String) {
        Analytics.logEvent(
            "k_st_ss_dl_c",
            hashMapOf(
                "set_te" to from,
                "act_te" to act
            )
        )
    }
}
