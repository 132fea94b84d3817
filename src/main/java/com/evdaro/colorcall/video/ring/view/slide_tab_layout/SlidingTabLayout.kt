package com.evdaro.colorcall.video.ring.view.slide_tab_layout

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.viewpager2.widget.ViewPager2
import com.ads.sdk.DisplayUtil
import com.ads.sdk.TabSelectListener
import com.evdaro.colorcall.video.rainbow.R

/**
 * A scrolling row of tab titles over a ViewPager2, after FlycoTabLayout's SlidingTabLayout: the
 * titles come from the pager's adapter (a TabTitleProvider), a tapped tab shows its page, and the
 * page shown marks its tab.
 */
class SlidingTabLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    HorizontalScrollView(context, attrs) {

    /** Implemented by the pager's adapter. */
    interface TabTitleProvider {
        fun getPageTitle(position: Int): CharSequence
    }

    private val tabs = LinearLayout(context)
    private var viewPager: ViewPager2? = null
    private var listener: TabSelectListener? = null
    private val pageCallback = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            markSelected(position)
            listener?.onTabSelect(position)
        }
    }

    init {
        isHorizontalScrollBarEnabled = false
        addView(tabs, LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }

    fun setViewPager(pager: ViewPager2) {
        // Unregistering keeps a previous pager's page changes from moving the selection here.
        viewPager?.unregisterOnPageChangeCallback(pageCallback)
        viewPager = pager
        pager.registerOnPageChangeCallback(pageCallback)
        notifyDataSetChanged()
    }

    fun setOnTabSelectListener(listener: TabSelectListener) {
        this.listener = listener
    }

    /** Rebuilds the tabs from the adapter's page titles. */
    fun notifyDataSetChanged() {
        // Old tabs are cleared before the early returns, so with no pager or no adapter the row is
        // left empty.
        tabs.removeAllViews()
        val pager = viewPager ?: return
        val adapter = pager.adapter ?: return
        // The pager's adapter must implement TabTitleProvider; any other adapter makes this cast
        // throw.
        val titles = adapter as TabTitleProvider
        val padding = DisplayUtil.dpToPx(12)
        for (i in 0 until adapter.itemCount) {
            val tab = TextView(context).apply {
                text = titles.getPageTitle(i)
                textSize = 15f
                gravity = Gravity.CENTER
                setPadding(padding, 0, padding, 0)
                setOnClickListener {
                    // When this changes the page, the registered callback marks the tab and
                    // reports onTabSelect.
                    pager.currentItem = i
                    listener?.onTabClick(i)
                }
            }
            tabs.addView(tab, LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT))
        }
        // Rebuilt tabs start unselected, and the page callback does not fire for a page already
        // shown, so the current page is marked here.
        markSelected(pager.currentItem)
    }

    private fun markSelected(position: Int) {
        for (i in 0 until tabs.childCount) {
            val tab = tabs.getChildAt(i) as TextView
            // A position outside the tab range leaves every tab unselected.
            tab.isSelected = i == position
            tab.setTextColor(ContextCompat.getColor(context, if (tab.isSelected) R.color.ring_tab_selected else R.color.color_FFA0A1AD))
        }
    }
}
