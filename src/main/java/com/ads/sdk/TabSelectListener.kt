package com.ads.sdk

/** Tab events of SlidingTabLayout: a page became the one shown; a tab was tapped. */
interface TabSelectListener {
    /**
     * Fires after a swipe as well as a tap, unlike onTabClick.
     */
    fun onTabSelect(index: Int)

    fun onTabClick(index: Int)
}
