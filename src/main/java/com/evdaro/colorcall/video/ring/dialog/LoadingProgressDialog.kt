/*
 * Shows a full-width, centered loading panel that neither back nor an outside tap can close, so it
 * ends only when code calls dismissDialog. The light flag travels in the fragment arguments, so a
 * rebuilt instance still knows which background to use. A marker written on state save makes any
 * instance rebuilt from that state close itself at once.
 */
package com.evdaro.colorcall.video.ring.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.View
import com.evdaro.colorcall.lib.dialog.BaseLDialog
import com.evdaro.colorcall.video.rainbow.R

/**
 * 加载进度弹窗
 */
class LoadingProgressDialog() : BaseLDialog<LoadingProgressDialog>() {

    init {
        setWidthScale(1.0f)
        setGravity(Gravity.CENTER)
        setCancelableOutside(false)
        setBackCancelable(false)
    }

    /**
     * Read lazily from the arguments, so it is false after the no-argument constructor and is
     * settled on first use in bindView.
     */
    private val light by lazy {
        arguments?.getBoolean("light", false) ?: false
    }

    constructor(light: Boolean) : this() {
        arguments = Bundle().apply {
            putBoolean("light", light)
        }
    }

    override fun layoutId(): Int {
        return R.layout.dialog_loading_progress
    }



    override fun bindView(contentView: View) {
        contentView.findViewById<View>(R.id.content).setBackgroundResource(
            if (light) {
                R.drawable.bg_loading_progress_light
            } else {
                R.drawable.bg_loading_progress
            }
        )
    }

    override fun dismissDialog() {
        dismissAllowingStateLoss()

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState?.getBoolean("IS_RE_BUILD") == true) {
            dismissDialog()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean("IS_RE_BUILD", true)
    }

    companion object
}
