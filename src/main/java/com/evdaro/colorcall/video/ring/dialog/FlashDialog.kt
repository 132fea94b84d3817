/*
 * Centered dialog with a close button and an ad button. Either click notifies a FlashListener and
 * then dismisses the dialog, and tapping outside does not cancel it.
 */
package com.evdaro.colorcall.video.ring.dialog

import android.view.Gravity
import android.view.View
import com.evdaro.colorcall.lib.dialog.BaseLDialog
import com.evdaro.colorcall.video.rainbow.R

class FlashDialog : BaseLDialog<FlashDialog>() {

    init {
        setGravity(Gravity.CENTER)
        setWidthScale(0.73f)
        setCancelableOutside(false)
    }

    override fun layoutId(): Int {
        return R.layout.dialog_flash
    }

    override fun bindView(v: View) {
        v.findViewById<View>(R.id.iv_close).setOnClickListener {
            notifyClose()
            dismiss()
        }
        v.findViewById<View>(R.id.tv_ad).setOnClickListener {
            notifyAdClick()
            dismiss()
        }
    }

    /**
     * Looks for the listener on the parent fragment first, then on the activity. If neither
     * implements FlashListener, the click only closes the dialog; notifyAdClick follows the same
     * order.
     */
    fun notifyClose() {
        (parentFragment as? FlashListener)?.let {
            it.close()
            return
        }
        (activity as? FlashListener)?.let {
            it.close()
            return
        }
    }

    fun notifyAdClick() {
        (parentFragment as? FlashListener)?.let {
            it.onAdClick()
            return
        }
        (activity as? FlashListener)?.let {
            it.onAdClick()
            return
        }
    }

    interface FlashListener {
        fun close()
        fun onAdClick()
    }
}
