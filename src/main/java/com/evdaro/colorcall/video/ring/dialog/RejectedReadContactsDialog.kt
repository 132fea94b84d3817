/*
 * Shows a centered, fading notice after the contacts permission was refused. It has two buttons
 * that both close it, while back does not. Only the second button also calls
 * onReadContactsDialogConfirm on the parent fragment, and only when that parent is a
 * CurrentLdxFragment.
 */
package com.evdaro.colorcall.video.ring.dialog

import android.view.Gravity
import android.view.View
import com.evdaro.colorcall.lib.dialog.BaseLDialog
import com.evdaro.colorcall.video.rainbow.R
import com.evdaro.colorcall.video.ring.ui.my_ldx.CurrentLdxFragment

/**
 * 拒绝读取联系人权限后的提示弹窗
 */
class RejectedReadContactsDialog : BaseLDialog<RejectedReadContactsDialog>() {
    init {
        setGravity(Gravity.CENTER)
        setWidthScale(0.73f)
        setAnimStyle(R.style.FadeDialogAnim)
        setBackCancelable(false)
    }

    override fun layoutId(): Int {
        return R.layout.dialog_reject_read_contacts
    }

    fun onButton1Click(view: View) {
        dismissDialog()
    }

    fun onButton2Click(view: View) {
        dismissDialog()
        notifyParentFragment()
    }

    private fun notifyParentFragment() {
        val fragment = parentFragment
        // With any other parent, or none, the second button acts like the first.
        if (fragment is CurrentLdxFragment) {
            fragment.onReadContactsDialogConfirm()
        }
    }

    override fun bindView(view: View) {
        view.findViewById<View>(R.id.button1).setOnClickListener {
            onButton1Click(it)
        }
        view.findViewById<View>(R.id.button2).setOnClickListener {
            onButton2Click(it)
        }
    }
}
