package com.ads.sdk

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.widget.ProgressBar
import androidx.appcompat.app.AlertDialog
import com.evdaro.colorcall.video.rainbow.R

/** A spinner over the screen while a pay request runs. */
class LoadingDialog(activity: Activity) : Dialog(activity) {
    init {
        setOwnerActivity(activity)
        setContentView(ProgressBar(activity))
        // Back and outside taps can't close it; only a dismiss call does.
        setCancelable(false)
        window?.setBackgroundDrawableResource(R.color.colorTranslate)
    }
}

/** Asks to agree to the auto-renewal before a subscription is paid; agreeing runs onConfirm. */
class AgreementDialog(private val activity: Activity, private val onConfirm: () -> Unit) {
    /**
     * Stays empty until setContent runs, so show() before that has no message.
     */
    private var message = ""

    fun setContent(isSubscription: Boolean, priceText: String) {
        // priceText fills the string's placeholder; subscriptions and one-off purchases get
        // different wording.
        message = activity.getString(if (isSubscription) R.string.pay_agreement_sub else R.string.pay_agreement_once, priceText)
    }

    fun show(): AlertDialog = AlertDialog.Builder(activity)
        .setTitle(R.string.sub_auto_renewal_protocol)
        .setMessage(message)
        .setPositiveButton(R.string.pay_agree_and_pay) { _, _ -> onConfirm() }
        .setNegativeButton(R.string.pay_cancel, null)
        .show()
}

/** A yes/cancel question. */
class ConfirmDialog(context: Context) {
    /**
     * Every question gets a cancel button that only closes it.
     */
    private val builder = AlertDialog.Builder(context).setNegativeButton(R.string.pay_cancel, null)

    fun setMessage(message: String) = apply { builder.setMessage(message) }

    fun setPositiveButton(text: String, onClick: () -> Unit) = apply {
        builder.setPositiveButton(text) { _, _ -> onClick() }
    }

    fun show(): AlertDialog = builder.show()
}
