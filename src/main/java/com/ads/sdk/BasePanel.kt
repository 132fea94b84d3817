package com.ads.sdk

import android.view.View

/**
 * The content of a guide screen. The screen shows getView(), calls init() once it is shown and
 * release() when it closes; title and text come from its "guide_title" / "guide_info" extras.
 */
abstract class BasePanel(val activity: BaseActivity) {
    private val panelView: View by lazy { createView() }

    abstract fun createView(): View

    abstract fun onShow()

    abstract fun onHide()

    fun getView(): View = panelView

    fun init() = onShow()

    fun release() = onHide()

    /** True when the screen should close by itself after a while. */
    open fun isAutoFinish(): Boolean = true

    fun titleText(): String = activity.intent.getStringExtra("guide_title").orEmpty()

    fun contentText(): String = activity.intent.getStringExtra("guide_info").orEmpty()
}

/** Builds the panel a guide screen shows. */
object GuidePanelFactory {
    fun create(activity: BaseActivity): BasePanel = TopBarPanel(activity)
}
