package com.evdaro.colorcall.video.ring.ui.home

import android.view.View
import androidx.core.os.bundleOf
import com.ads.sdk.Logger
import com.ads.sdk.RetrofitClient
import com.ads.sdk.SchedulerProvider
import com.evdaro.colorcall.video.rainbow.R
import com.evdaro.colorcall.video.ring.base.BaseFragment
import com.evdaro.colorcall.video.ring.ui.home.category.CategoryTabFragment
import com.evdaro.colorcall.video.ring.ui.home.hot.VideoPlayFragment
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

/** The home tab: the hot feed and the category tabs, switched by the two titles on top. */
class HomeFragment : BaseFragment(R.layout.fragment_home) {

    private var categoryRequest: Disposable? = null

    override fun initData() {
        val hot = requireView().findViewById<View>(R.id.home_tab_hot)
        val category = requireView().findViewById<View>(R.id.home_tab_category)
        hot.setOnClickListener { showPage(true) }
        category.setOnClickListener { showPage(false) }
        showPage(true)
        if (childFragmentManager.findFragmentById(R.id.home_category_container) == null) loadCategories()
    }

    /** The server's recommended category is the hot feed; the others become the pages of the category tabs. */
    private fun loadCategories() {
        categoryRequest = RetrofitClient.instance.ringService.categoryList()
            .subscribeOn(SchedulerProvider.get())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                val hot = response.category?.let {
                    VideoPlayFragment().apply {
                        arguments = bundleOf("category" to it, "showTitle" to false, "isHot" to true, "refreshEnabled" to true)
                    }
                }
                childFragmentManager.beginTransaction()
                    .apply { if (hot != null) replace(R.id.home_hot_container, hot) }
                    .replace(R.id.home_category_container, CategoryTabFragment(response.categories.orEmpty()))
                    .commitAllowingStateLoss()
            }) { Logger.e("HomeFragment", "categories failed: $it") }
    }

    private fun showPage(hot: Boolean) {
        requireView().findViewById<View>(R.id.home_tab_hot).isSelected = hot
        requireView().findViewById<View>(R.id.home_tab_category).isSelected = !hot
        requireView().findViewById<View>(R.id.home_hot_container).visibility = if (hot) View.VISIBLE else View.GONE
        requireView().findViewById<View>(R.id.home_category_container).visibility = if (hot) View.GONE else View.VISIBLE
    }

    override fun onDestroyView() {
        categoryRequest?.dispose()
        super.onDestroyView()
    }

    /** Called while MainActivity shows its set-ring guide: the home page's own guide must not cover it. */
    fun hideGuideIfShown() {
        (childFragmentManager.findFragmentById(R.id.home_hot_container) as? VideoPlayFragment)?.stopGuideAnimation()
    }
}
