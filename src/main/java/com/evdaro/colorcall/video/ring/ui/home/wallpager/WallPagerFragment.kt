package com.evdaro.colorcall.video.ring.ui.home.wallpager

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.ads.sdk.FragmentVideoCategoryTabBinding
import com.ads.sdk.RingCategory
import com.ads.sdk.viewBinding
import com.evdaro.colorcall.video.rainbow.R
import com.evdaro.colorcall.video.ring.base.BaseFragment
import com.evdaro.colorcall.video.ring.view.slide_tab_layout.SlidingTabLayout

/**
 * MainActivity's wallpaper tab (not among the shown tabs): the wallpaper categories as tabs over
 * their grids. The categories are resource lists of "id|title", the video ones then the still ones.
 */
class WallPagerFragment : BaseFragment(R.layout.fragment_video_category_tab) {
    private val binding by viewBinding { fragment: Fragment -> FragmentVideoCategoryTabBinding.bind(fragment.requireView()) }

    private val categories: List<RingCategory> by lazy {
        categoriesOf(R.array.wallpaper_video_categories, true) + categoriesOf(R.array.wallpaper_image_categories, false)
    }

    private fun categoriesOf(res: Int, isVideo: Boolean) = resources.getStringArray(res).map {
        val (id, name) = it.split('|')
        RingCategory(id, name, isVideo)
    }

    override fun initData() {
        binding.viewPager.adapter = object : FragmentStateAdapter(this), SlidingTabLayout.TabTitleProvider {
            override fun getItemCount() = categories.size

            override fun createFragment(position: Int): Fragment = WPCategoryFragment(categories[position])

            override fun getPageTitle(position: Int): CharSequence = categories[position].name
        }
        binding.tabLayout.setViewPager(binding.viewPager)
    }
}
