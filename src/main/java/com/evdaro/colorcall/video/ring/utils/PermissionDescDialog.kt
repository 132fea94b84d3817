/*
 * Centered dialog that shows the desc text with OK and Cancel buttons. OK runs onConfirm and
 * dismisses, while Cancel only dismisses.
 */
package com.evdaro.colorcall.video.ring.utils

import android.view.Gravity
import android.view.View
import com.ads.sdk.DialogPermissionDescBinding
import com.evdaro.colorcall.lib.dialog.BaseLDialog
import com.evdaro.colorcall.video.rainbow.R

class PermissionDescDialog(
    private val desc: String,
    private var onConfirm: (() -> Unit)?,
) : BaseLDialog<PermissionDescDialog>() {

    /**
     * Gravity, width scale and fade animation are set when the dialog is constructed, before any
     * view is bound.
     */
    init {
        setGravity(Gravity.CENTER)
        setWidthScale(0.73f)
        setAnimStyle(R.style.FadeDialogAnim)
    }

    private lateinit var binding: DialogPermissionDescBinding

    override fun bindView(view: View) {
        binding = DialogPermissionDescBinding.bind(view)
        binding.tvContent.text = desc
        binding.btnOk.setOnClickListener {
            // The callback runs before dismiss(), so it fires while the dialog is still shown.
            onConfirm?.invoke()
            dismiss()
        }
        // Cancel never calls onConfirm. A null onConfirm makes OK behave the same way.
        binding.btnCancel.setOnClickListener {
            dismiss()
        }
    }

    override fun layoutId(): Int {
        return R.layout.dialog_permission_desc
    }
}
