/*
 * Shows one swipeable page per category with a sliding tab strip above it. The categories, a
 * preview flag and an optional contact go into the fragment's arguments through the secondary
 * constructors and are read back lazily, so the no-argument constructor that the system uses to
 * recreate the fragment still finds them. The pager adapter reads those values from the fragment
 * to build a CategoryFragment for each position and to give the tab titles. Tab clicks log an
 * analytics event, and every resume reports that the tab was shown.
 */
package com.evdaro.colorcall.video.ring.ui.home.category

import android.os.Bundle
import android.os.SystemClock
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.ads.sdk.Analytics
import com.ads.sdk.EventTracker
import com.ads.sdk.FragmentVideoCategoryTabBinding
import com.ads.sdk.PinyinUtils
import com.ads.sdk.TabSelectListener
import com.ads.sdk.viewBinding
import com.evdaro.colorcall.video.ring.base.BaseFragment
import com.evdaro.colorcall.video.ring.bean.RingContact
import com.evdaro.colorcall.video.ring.retrofit.entity.Category
import com.evdaro.colorcall.video.ring.view.slide_tab_layout.SlidingTabLayout
import com.evdaro.colorcall.video.rainbow.R

class CategoryTabFragment() : BaseFragment(R.layout.fragment_video_category_tab) {

    companion object {
        private var lastClickTime = 0L
    }

    /**
     * Read on first access; if the arguments are missing or the key is absent, this is an empty
     * list and the pager has zero pages.
     */
    private val categories: List<Category> by lazy {
        arguments?.getParcelableArrayList("categories") ?: emptyList()
    }

    /**
     * False when the categories-only constructor was used.
     */
    private val preview: Boolean by lazy {
        arguments?.getBoolean("preview") ?: false
    }

    /**
     * Null when no contact was packed or the contact passed in was null.
     */
    private val ringContact: RingContact? by lazy {
        arguments?.getParcelable("ringContact")
    }

    /**
     * Binds to the fragment's existing view, so it can only be used between view creation and view
     * destruction.
     */
    private val binding by viewBinding(FragmentBindingFactory)
    private val adapter: CategoryPagerAdapter by lazy { CategoryPagerAdapter(this) }
    /**
     * Created once per fragment instance and public, so code holding this fragment can share one
     * view pool.
     */
    val recycledViewPool: RecyclerView.RecycledViewPool = RecyclerView.RecycledViewPool()

    override fun initData() {
        val time = SystemClock.uptimeMillis()
        // Remember the current time at most once per second
        if (time - lastClickTime > 1000) {
            lastClickTime = time
        }

        // Preview mode drops all padding on the root view.
        if (preview) {
            binding.root.setPadding(0, 0, 0, 0)
        }

        binding.viewPager.adapter = adapter
        // The adapter is attached first; it also implements SlidingTabLayout.TabTitleProvider,
        // through which the strip can get page titles.
        binding.tabLayout.setViewPager(binding.viewPager)
        binding.tabLayout.setOnTabSelectListener(object : TabSelectListener {
            override fun onTabSelect(index: Int) {

            }

            // A tap logs; the tab name is formatted and prefixed with "tab_", and a null
            // name formats an empty string.
            override fun onTabClick(position: Int) {
                Analytics.logEvent("k_home_category", mapOf("tab" to "tab_${PinyinUtils.toPinyin(categories[position].name ?: "")}"))
            }
        })
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        EventTracker.instance.trackCategoryTabShow()
    }

    /**
     * Page i maps to categories[i]: with three categories there are three pages, titled by their
     * names, and a null name gives an empty title.
     */
    private class CategoryPagerAdapter(private val fragment: CategoryTabFragment) : FragmentStateAdapter(fragment), SlidingTabLayout.TabTitleProvider {

        override fun createFragment(position: Int): Fragment {
            // Every page gets the same contact and preview flag, and only its own category
            // differs.
            return CategoryFragment(
                fragment.categories[position],
                fragment.ringContact,
                fragment.preview
            )
        }

        override fun getPageTitle(position: Int): CharSequence {
            return fragment.categories[position].name ?: ""
        }

        override fun getItemCount(): Int {
            return fragment.categories.size
        }
    }

    /**
     * Binds to the view that already exists instead of inflating one; requireView throws if there
     * is no view yet or it has been destroyed.
     */
    private object FragmentBindingFactory : (Fragment) -> FragmentVideoCategoryTabBinding {
        override fun invoke(fragment: Fragment): FragmentVideoCategoryTabBinding {
            return FragmentVideoCategoryTabBinding.bind(fragment.requireView())
        }
    }

    /**
     * Only stores categories, so preview reads false and ringContact reads null.
     */
    constructor(categories: List<Category>) : this() {
        arguments = Bundle().apply {
            // Copied into an ArrayList because putParcelableArrayList takes only that type.
            putParcelableArrayList("categories", ArrayList(categories))
        }
    }

    constructor(categories: List<Category>, preview: Boolean, ringContact: RingContact?) : this() {
        arguments = Bundle().apply {
            putParcelableArrayList("categories", ArrayList(categories))
            putBoolean("preview", preview)
            putParcelable("ringContact", ringContact)
        }
    }
}
