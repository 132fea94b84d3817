/*
 * Bottom sheet that lets the user pick a video source and reports the choice through the optional
 * callback as TYPE_NET or TYPE_LOCAL; tapping outside does not close it.
 */
package com.evdaro.colorcall.video.ring.dialog

import android.view.Gravity
import android.view.View
import com.ads.sdk.PayManager
import com.evdaro.colorcall.lib.dialog.BaseLDialog
import com.evdaro.colorcall.video.rainbow.R

class ChooseVideoDialog(
    private var callback: ((Int) -> Unit)? = null
) : BaseLDialog<ChooseVideoDialog>() {

    companion object {
        val TYPE_NET = 0
        val TYPE_LOCAL = 1
    }

    init {
        setGravity(Gravity.BOTTOM)
        setBottomStyle()
        setWidthScale(1.0f)
        setAnimStyle(R.style.FadeDialogAnim)
        setCancelableOutside(false)
    }

    override fun layoutId(): Int {
        return R.layout.dialog_choose_ring
    }

    override fun bindView(v: View) {
        v.findViewById<View>(R.id.close).setOnClickListener {
            dismiss()
        }
        v.findViewById<View>(R.id.choose_net).setOnClickListener {
            callback?.invoke(TYPE_NET)
            dismiss()
        }
        // The local choice is gated by PayManager.requireVip, and the callback fires only when
        // that result is true. The dialog is dismissed right away, whatever the outcome.
        v.findViewById<View>(R.id.choose_local).setOnClickListener {
            PayManager.requireVip(
                v.context,
                "choose_video_dialog"
            ) { b ->
                if (b) {
                    callback?.invoke(TYPE_LOCAL)
                }
            }
            dismiss()
        }
    }
}
