package com.evdaro.colorcall.lib.dialog

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.annotation.LayoutRes
import androidx.annotation.StyleRes
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

/**
 * Base of the app's dialogs: a DialogFragment with a transparent window whose width is a share of
 * the screen. Subclasses give the layout (layoutId) and bind its views (bindView); the setters
 * return the dialog itself, so they can be chained.
 */
@Suppress("UNCHECKED_CAST")
abstract class BaseLDialog<T : BaseLDialog<T>> : DialogFragment() {
    private var gravity = Gravity.CENTER
    private var widthScale = 0f
    private var heightScale = 0f
    private var animStyle = 0
    private var dimEnabled = true
    private var fullScreen = false
    private var cancelableOutside = true

    @LayoutRes
    protected abstract fun layoutId(): Int

    protected abstract fun bindView(view: View)

    /** Called once the window exists; subclasses may adjust it further. */
    protected open fun setupWindow() {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(layoutId(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindView(view)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        super.onCreateDialog(savedInstanceState).apply { setCanceledOnTouchOutside(cancelableOutside) }

    override fun onStart() {
        super.onStart()
        dialog?.window?.run {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            val metrics = resources.displayMetrics
            val lp = attributes
            lp.gravity = gravity
            lp.width = if (widthScale > 0) (metrics.widthPixels * widthScale).toInt() else WindowManager.LayoutParams.WRAP_CONTENT
            lp.height = if (fullScreen) WindowManager.LayoutParams.MATCH_PARENT
            else if (heightScale > 0) (metrics.heightPixels * heightScale).toInt() else WindowManager.LayoutParams.WRAP_CONTENT
            if (animStyle != 0) lp.windowAnimations = animStyle
            if (!dimEnabled) clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            attributes = lp
        }
        setupWindow()
    }

    fun setGravity(gravity: Int): T = apply { this.gravity = gravity } as T

    fun setWidthScale(scale: Float): T = apply { widthScale = scale } as T

    fun setHeightScale(scale: Float): T = apply { heightScale = scale } as T

    fun setAnimStyle(@StyleRes style: Int): T = apply { animStyle = style } as T

    fun setDimEnabled(enabled: Boolean): T = apply { dimEnabled = enabled } as T

    /** Full width at the bottom of the screen. */
    fun setBottomStyle(): T = apply { gravity = Gravity.BOTTOM; widthScale = 1f } as T

    fun setFullScreen(): T = apply { fullScreen = true } as T

    fun setCancelableOutside(cancelable: Boolean): T = apply {
        cancelableOutside = cancelable
        dialog?.setCanceledOnTouchOutside(cancelable)
    } as T

    /** False keeps the dialog open on Back (and then on an outside tap too). */
    fun setBackCancelable(cancelable: Boolean): T = apply { isCancelable = cancelable } as T

    fun currentDialog(): Dialog? = dialog

    fun showDialog(manager: FragmentManager, tag: String? = null): T = apply { show(manager, tag) } as T

    open fun dismissDialog() = dismiss()
}
