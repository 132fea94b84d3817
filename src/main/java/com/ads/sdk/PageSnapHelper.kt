package com.ads.sdk

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

/**
 * Reports the pages of a full-screen RecyclerView pager (its layout manager snaps them) to
 * ViewPager2 page callbacks: when a scroll comes to rest the page on screen is reported as
 * selected (also when it did not change), then the idle state.
 */
class PageSnapHelper(recyclerView: RecyclerView) {
    private val callbacks = mutableListOf<ViewPager2.OnPageChangeCallback>()

    init {
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(view: RecyclerView, newState: Int) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // NO_POSITION while no item is wholly on screen; then no page is reported.
                    val page = (view.layoutManager as LinearLayoutManager).findFirstCompletelyVisibleItemPosition()
                    // Loops over a copy, so a callback may register another without breaking the
                    // loop.
                    if (page != RecyclerView.NO_POSITION) callbacks.toList().forEach { it.onPageSelected(page) }
                }
                // Anything that is neither idle nor dragging is reported as settling.
                val state = when (newState) {
                    RecyclerView.SCROLL_STATE_IDLE -> ViewPager2.SCROLL_STATE_IDLE
                    RecyclerView.SCROLL_STATE_DRAGGING -> ViewPager2.SCROLL_STATE_DRAGGING
                    else -> ViewPager2.SCROLL_STATE_SETTLING
                }
                // Sent after onPageSelected, so on idle the callbacks already know the page.
                callbacks.toList().forEach { it.onPageScrollStateChanged(state) }
            }
        })
    }

    fun registerOnPageChangeCallback(callback: ViewPager2.OnPageChangeCallback) {
        callbacks += callback
    }
}
