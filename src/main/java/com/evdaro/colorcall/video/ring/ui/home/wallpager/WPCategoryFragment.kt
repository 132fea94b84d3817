package com.evdaro.colorcall.video.ring.ui.home.wallpager

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ads.sdk.BaseWallpaperViewHolder
import com.ads.sdk.CategoryVideoViewHolder
import com.ads.sdk.FragmentHomeCategoryBinding
import com.ads.sdk.GridSpacingDecoration
import com.ads.sdk.RingCategory
import com.ads.sdk.RingCategoryViewModel
import com.ads.sdk.WPListItem
import com.ads.sdk.viewBinding
import com.evdaro.colorcall.video.rainbow.R
import com.evdaro.colorcall.video.ring.base.BaseFragment
import com.evdaro.colorcall.video.ring.bean.LoadState

/**
 * One wallpaper category as a grid of its items (RingCategoryViewModel builds them), with pull to
 * refresh; a tap opens the preview at that wallpaper, and the current wallpaper is marked.
 */
class WPCategoryFragment() : BaseFragment(R.layout.fragment_home_category) {
    constructor(category: RingCategory) : this() {
        arguments = bundleOf("category" to category)
    }

    val category: RingCategory by lazy { arguments?.getParcelable<RingCategory>("category") ?: error("Category not set") }

    private val binding by viewBinding { fragment: Fragment -> FragmentHomeCategoryBinding.bind(fragment.requireView()) }
    private val adapter = GridAdapter()

    override fun initData() {
        val viewModel = getFragmentViewModel(RingCategoryViewModel::class.java)
        binding.recyclerView.layoutManager = GridLayoutManager(requireContext(), 2)
        binding.recyclerView.addItemDecoration(
            GridSpacingDecoration(2, resources.getDimensionPixelSize(R.dimen.home_category_item_spacing), false, 0)
        )
        binding.recyclerView.adapter = adapter
        binding.refreshLayout.setEnableLoadMore(false)
        binding.refreshLayout.setOnRefreshListener { viewModel.loadCategory(category, true) }
        viewModel.ringList.observe(viewLifecycleOwner) {
            adapter.items = it
            adapter.notifyDataSetChanged()
        }
        viewModel.loadState.observe(viewLifecycleOwner) { state ->
            if (state == LoadState.INIT) {
                viewModel.loadCategory(category, false)
            } else {
                binding.loadingView.visibility = View.GONE
                binding.refreshLayout.finishRefresh()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Rebinds the rows, so a wallpaper set from the preview is marked on return.
        adapter.notifyDataSetChanged()
    }

    private inner class GridAdapter : RecyclerView.Adapter<BaseWallpaperViewHolder>() {
        var items = listOf<WPListItem>()

        override fun getItemCount() = items.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseWallpaperViewHolder =
            CategoryVideoViewHolder(LayoutInflater.from(parent.context), parent)

        override fun onBindViewHolder(holder: BaseWallpaperViewHolder, position: Int) =
            holder.bind(items[position], this@WPCategoryFragment)
    }
}
