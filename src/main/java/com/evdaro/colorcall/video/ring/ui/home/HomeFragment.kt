package com.evdaro.colorcall.video.ring.ui.home

import android.view.View
import com.evdaro.colorcall.video.rainbow.R
import com.evdaro.colorcall.video.ring.base.BaseFragment

/** The home tab: the hot feed and the category tabs, switched by the two titles on top. */
class HomeFragment : BaseFragment(R.layout.fragment_home) {

    override fun initData() {
        val hot = requireView().findViewById<View>(R.id.home_tab_hot)
        val category = requireView().findViewById<View>(R.id.home_tab_category)
        hot.setOnClickListener { showPage(true) }
        category.setOnClickListener { showPage(false) }
        showPage(true)
    }

    private fun showPage(hot: Boolean) {
        requireView().findViewById<View>(R.id.home_tab_hot).isSelected = hot
        requireView().findViewById<View>(R.id.home_tab_category).isSelected = !hot
    }

    /** Called while MainActivity shows its set-ring guide: the home page's own guide must not cover it. */
    fun hideGuideIfShown() {
    }
}
