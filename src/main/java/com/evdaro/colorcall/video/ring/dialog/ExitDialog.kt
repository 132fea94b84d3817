/*
 * Exit confirmation dialog that shows a plain layout or a red-envelope variant, then tells the
 * parent fragment or host activity how the user answered. The variant depends on a daily show
 * counter in SettingsStore. bindView resets the counter on a new day and picks the variant, and
 * onResume raises the counter and stamps the time. Button clicks dismiss the dialog, notify an
 * ExitListener where one applies, and log analytics events.
 */
package com.evdaro.colorcall.video.ring.dialog

import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.ads.sdk.Analytics
import com.ads.sdk.DateUtils
import com.ads.sdk.SettingsStore
import com.ads.sdk.ThreadDispatcher
import com.evdaro.colorcall.lib.dialog.BaseLDialog
import com.evdaro.colorcall.video.rainbow.R

class ExitDialog : BaseLDialog<ExitDialog>() {

    enum class DialogType {
        NORMAL, RED_ENVELOPE
    }

    /**
     * When false, getDialogType returns NORMAL whatever the counter holds.
     */
    var envelopeEnabled = false

    init {
        setGravity(Gravity.CENTER)
        setWidthScale(0.73f)
        setAnimStyle(R.style.FadeDialogAnim)
        setCancelableOutside(false)
    }

    override fun onResume() {
        super.onResume()
        ThreadDispatcher.postDelayed(500L) {
            if (!isAdded) {
                return@postDelayed
            }
        }
        // Counts this showing and records its time; bindView compares that time with now to decide
        // whether the count belongs to a new day.
        SettingsStore.run {
            setShowExitCount(getShowExitCount() + 1)
            setShowExitTime(System.currentTimeMillis())
        }
    }

    override fun layoutId(): Int {
        return R.layout.dialog_exit
    }

    override fun bindView(v: View) {
        val time = System.currentTimeMillis()
        val showExitTime = SettingsStore.getShowExitTime()
        // After a reset to 0 on a new day, the check 0 % 3 == 0 passes, so the first showing of a
        // day is the envelope variant when that is enabled.
        if (!DateUtils.isSameDay(time, showExitTime)) {
            SettingsStore.setShowExitCount(0)
        }
        val dialogType = getDialogType()
        v.findViewById<TextView>(R.id.exit_stay).setOnClickListener {
            onStayClick(dialogType, it)
        }
        v.findViewById<TextView>(R.id.exit_persistent).setOnClickListener {
            onPersistentClick(dialogType, it)
        }
        val exitContent = v.findViewById<TextView>(R.id.exit_content)
        val mIcon = v.findViewById<ImageView>(R.id.exit_icon)
        val bgView = v.findViewById<View>(R.id.bg)
        val exitTitle = v.findViewById<TextView>(R.id.exit_title)
        if (dialogType == DialogType.RED_ENVELOPE) {
            exitTitle.setText(R.string.exit_dialog_envelope_content)
            exitTitle.setTextColor(resources.getColor(R.color.exit_dialog_title_color))
            exitTitle.textSize = 22f
            exitContent.setText(R.string.exit_dialog_title2)
            exitContent.textSize = 18f
            exitContent.setTextColor(resources.getColor(R.color.exit_dialog_content_color))
            v.findViewById<TextView>(R.id.exit_stay).setText(R.string.exit_dialog_get_it)
            v.findViewById<TextView>(R.id.exit_persistent).setText(R.string.exit_dialog_refuse)
            v.findViewById<TextView>(R.id.exit_persistent)
                .setTextColor(resources.getColor(R.color.exit_dialog_title_color))
            v.findViewById<TextView>(R.id.exit_persistent)
                .setBackgroundResource(R.drawable.btn_exit_persistent_envelop)
            mIcon.setImageResource(R.drawable.envelop_exit)
            bgView.setBackgroundResource(R.drawable.exit_dialog_bg)
        }
        // Both variants log under the same event key, with a different action and label.
        val isNormal = (dialogType == DialogType.NORMAL)
        Analytics.logEvent(
            "k_exit_d", if (isNormal) "dia_s" else "dia_envelop",
            if (isNormal) "n_et_dg_sw" else "n_et_ev_s"
        )
    }

    /**
     * Refuse is reported to the listener for both variants; only the envelope variant logs it.
     */
    private fun onPersistentClick(dialogType: DialogType, view: View) {
        notifyRefuse()
        dismiss()
        if (dialogType == DialogType.RED_ENVELOPE) {
            Analytics.logEvent("k_exit_d", "exit_refu_enve", "n_et_ev_r")
        }
    }

    /**
     * Stay notifies the listener only in the envelope case; the plain dialog just closes.
     */
    private fun onStayClick(dialogType: DialogType, view: View) {
        dismiss()
        if (dialogType == DialogType.RED_ENVELOPE) {
            notifyGetEnvelope()
            Analytics.logEvent("k_exit_d", "exit_get_enve", "n_et_ev_g")
        }
    }

    /**
     * With envelopeEnabled true, counts 0, 3 and 6 give RED_ENVELOPE, and 1, 2, 4 or 5 give
     * NORMAL.
     */
    fun getDialogType(): DialogType {
        val showExitCount = SettingsStore.getShowExitCount()
        return if (envelopeEnabled && showExitCount % 3 == 0) DialogType.RED_ENVELOPE
        else DialogType.NORMAL
    }

    /**
     * The parent fragment takes precedence. The activity is told only when no parent fragment
     * implements ExitListener, and nothing happens if neither does.
     */
    fun notifyGetEnvelope() {
        (parentFragment as? ExitListener)?.let {
            it.onGetEnvelope()
            return
        }
        (activity as? ExitListener)?.let {
            it.onGetEnvelope()
            return
        }
    }

    /**
     * Uses the same lookup order as notifyGetEnvelope.
     */
    fun notifyRefuse() {
        (parentFragment as? ExitListener)?.let {
            it.onRefuse()
            return
        }
        (activity as? ExitListener)?.let {
            it.onRefuse()
            return
        }
    }

    /**
     * Implemented by the host fragment or activity to receive the user's answer.
     */
    interface ExitListener {
        fun onRefuse()
        fun onGetEnvelope()
    }
}
