package com.ads.sdk

import android.graphics.Color
import androidx.annotation.StringRes
import androidx.core.view.isVisible

/** Sets up a page's title bar (layout_title_bar). */
object TitleBarHelper {
    /** A tab root's bar: no back button when [root]. */
    fun setup(titleBar: LayoutTitleBarBinding, root: Boolean) {
        // isVisible false sets GONE, so the title keeps no gap for the button.
        titleBar.titleBarBack.isVisible = !root
    }

    /** A sub page's bar: its title and a back button that runs [onBack]. */
    fun setupWithTitle(titleBar: LayoutTitleBarBinding, @StringRes title: Int, onBack: () -> Unit) {
        titleBar.titleBarTitle.setText(title)
        // The title and back icon are both white. setup leaves the layout's own colours.
        titleBar.titleBarTitle.setTextColor(Color.WHITE)
        titleBar.iconTitleBarBack.setImageResource(com.evdaro.colorcall.video.rainbow.R.drawable.ic_title_bar_back_white)
        titleBar.titleBarBack.setOnClickListener { onBack() }
    }
}
