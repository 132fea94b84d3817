/*
 * Shows one category's videos in a two-column grid with pull-to-refresh and load-more, reading the
 * category, an optional contact and a preview flag from its arguments. initData picks a view model
 * by whether the category is local, wires the refresh layout to loadVideos, and observes the list,
 * load-state and has-more LiveData to drive the inner adapter and the loading, empty and footer
 * views. The adapter keeps its own copy of the list, applies DiffUtil updates and appends a
 * full-width footer once the list is complete. Ringtone and like listeners registered under a
 * per-instance tag refresh single items and are removed in onDestroyView.
 */
package com.evdaro.colorcall.video.ring.ui.home.category

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ads.sdk.AdItemFactory
import com.ads.sdk.Analytics
import com.ads.sdk.CategoryAdViewHolder
import com.ads.sdk.CategoryHeaderViewHolder
import com.ads.sdk.BaseVideoViewModel
import com.ads.sdk.DisplayUtil
import com.ads.sdk.EventTracker
import com.ads.sdk.FavoriteViewModel
import com.ads.sdk.FragmentHomeCategoryBinding
import com.ads.sdk.GridSpacingDecoration
import com.ads.sdk.ItemViewHolder
import com.ads.sdk.LikeListenerManager
import com.ads.sdk.PinyinUtils
import com.ads.sdk.RingtoneUtils
import com.ads.sdk.VideoDiffCallback
import com.ads.sdk.VideoListViewModel
import com.ads.sdk.viewBinding
import com.evdaro.colorcall.video.ring.App
import com.evdaro.colorcall.video.ring.base.BaseFragment
import com.evdaro.colorcall.video.ring.bean.LoadState
import com.evdaro.colorcall.video.ring.bean.RingContact
import com.evdaro.colorcall.video.ring.retrofit.entity.Category
import com.evdaro.colorcall.video.ring.retrofit.entity.VideoItem
import com.evdaro.colorcall.video.rainbow.R
import com.scwang.smart.refresh.footer.ClassicsFooter
import com.scwang.smart.refresh.header.ClassicsHeader
import java.util.UUID

class CategoryFragment() : BaseFragment(R.layout.fragment_home_category) {

    /**
     * Secondary constructors only fill the arguments bundle, so the state survives when the
     * framework recreates the fragment through the no-arg primary constructor.
     */
    constructor(category: Category) : this() {
        arguments = Bundle().also {
            it.putParcelable(K_CATEGORY, category)
        }
    }

    constructor(category: Category, contact: RingContact?, isPreview: Boolean) : this() {
        arguments = Bundle().also {
            it.putParcelable(K_CATEGORY, category)
            it.putParcelable(K_RING_CONTACT, contact)
            it.putBoolean(K_IS_PREVIEW, isPreview)
        }
    }

    private val binding by viewBinding(CategoryBindingFactory)

    //分类数据
    private val category by lazy { arguments?.getParcelable<Category>(K_CATEGORY) ?: error("Category not set") }
    private val categoryId get() = category.categoryId
    /**
     * Falls back to RingContact.DEFAULT_CONTACT when no contact was passed, including when null
     * was passed to the three-argument constructor.
     */
    val contact by lazy { arguments?.getParcelable<RingContact>(K_RING_CONTACT) ?: RingContact.DEFAULT_CONTACT }
    private val isPreview by lazy { arguments?.getBoolean(K_IS_PREVIEW) ?: false }

    private lateinit var viewModel: BaseVideoViewModel
    private lateinit var adapter: CategoryAdapter
    /**
     * Unique per fragment instance; it keys both listener registrations in initData and their
     * removal in onDestroyView.
     */
    private val requestTag = UUID.randomUUID().toString()

    private fun getParentRecycledPool(): RecyclerView.RecycledViewPool? {
        return (requireParentFragment() as? CategoryTabFragment)?.recycledViewPool
    }

    private fun setEmptyVisible(visible: Boolean) {
        binding.emptyStub.visibility = if (visible) View.VISIBLE else View.GONE
    }

    override fun initData() {
        // Local categories use FavoriteViewModel and remote ones VideoListViewModel, each
        // requested with categoryId alongside the class.
        viewModel = if (category.isLocal) {
            App.application.getViewModel(categoryId, FavoriteViewModel::class.java)
        } else {
            App.application.getViewModel(categoryId, VideoListViewModel::class.java)
        }

        binding.refreshLayout.apply {
            setRefreshHeader(ClassicsHeader(context))
            setEnableOverScrollDrag(false)
            setEnableLoadMore(true)
            // Auto load-more is off, so the next page is fetched only when the user pulls up past
            // the end.
            setEnableAutoLoadMore(false)
            setOnLoadMoreListener {
                viewModel.loadVideos(category)
            }
            setRefreshFooter(ClassicsFooter(context))
            setOnRefreshListener {
                // Preview mode skips the refresh analytics event but still reloads.
                if (!isPreview) {
                    Analytics.logEvent("cy_rh_ky", "refh", "n_cy_rsh")
                }
                viewModel.loadVideos(category, refresh = true, isActiveRefresh = true)
            }
        }

        binding.recyclerView.apply {
            val gridLayoutManager = GridLayoutManager(requireContext(), 2).apply {
                // The footer takes 2 spans, every other item takes 1 span
                setSpanSizeLookup(object : GridLayoutManager.SpanSizeLookup() {
                    override fun getSpanSize(position: Int): Int {
                        // Reads the fragment's adapter field, which is assigned at the adapter
                        // line below before any layout pass calls this lookup.
                        return when (this@CategoryFragment.adapter.getItemViewType(position)) {
                            TYPE_FOOTER -> 2 // 占据两个列的宽度
                            else -> 1 // 一般 item 占据一个列的宽度
                        }
                    }
                })
            }
            layoutManager = gridLayoutManager

            // Set item spacing
            val spacing = requireContext().resources.getDimensionPixelSize(R.dimen.home_category_item_spacing)
            addItemDecoration(GridSpacingDecoration(2, spacing, false, 0))

            // Sets the RecyclerView's adapter and stores the same instance in the fragment field
            // used by the span lookup and the observers.
            adapter = CategoryAdapter(requireContext()).also { this@CategoryFragment.adapter = it }

            //共用父 Fragment 的 RecycledViewPool
            getParentRecycledPool()?.let { pool ->
                setRecycledViewPool(pool)
            }
            addOnScrollListener(ScrollStateTracker())
        }

        // 响应数据列表
        viewModel.run {
            // Local categories observe the plain video list; remote ones observe the list with ads
            // mixed in.
            if (category.isLocal) {
                // 本地收藏数据
                getVideoLiveData()
            } else {
                // 首页列表数据
                getAdLiveData()
            }.observe(viewLifecycleOwner) {
                // 更新列表数据
                adapter.submitItems(it, getHasMoreLiveData().value == true)
            }
            // 数据更新状态
            getStateLiveData().observe(viewLifecycleOwner) { state ->
                when (state) {
                    // INIT means nothing has loaded yet: show the spinner, hide the empty view and
                    // request the first page as a refresh.
                    LoadState.INIT -> {
                        // 首次加载数据
                        binding.loadingView.visibility = View.VISIBLE
                        setEmptyVisible(false)
                        // 请求第一页
                        viewModel.loadVideos(category, true)
                    }

                    else -> {
                        //刷新数据
                        binding.refreshLayout.run {
                            // Only a pull-to-refresh scrolls back to the top; load-more completion
                            // keeps the current position.
                            if (this.isRefreshing) {
                                this.finishRefresh()
                                // 若有数据列表，回到顶部
                                if (adapter.getItemCount() > 0) {
                                    binding.recyclerView.scrollToPosition(0)
                                }
                            }
                            // Called on every non-INIT state, so a pending load-more spinner
                            // always stops, whether or not it was active.
                            finishLoadMore()
                        }
                        //隐藏正在加载动画
                        binding.loadingView.visibility = View.GONE
                        //更新空View
                        setEmptyVisible(adapter.getItemCount() == 0)
                    }
                }
            }
        }

        //数据为空页面 ViewStub
        binding.emptyStub.setOnInflateListener { _, inflated ->
            if (category.isLocal) {
                // Local categories get a 30dp top padding and a message chosen by whether this is
                // the default category (downloads) or another local one (favorites).
                val errorView = inflated.findViewById<AppCompatTextView>(R.id.state_error)
                errorView.setPadding(0, DisplayUtil.dpToPx(30), 0, 0)
                errorView.setText(
                    if (category == Category.getDefaultCategory()) R.string.error_not_download_call_show
                    else R.string.error_not_favorite_call_show)
            }
            // Tapping the empty page hides it and requests the first page again.
            inflated.setOnClickListener {
                //点击屏幕关闭空页面强制加载
                binding.emptyStub.visibility = View.GONE
                viewModel.loadVideos(category, true)
            }
        }

        //是否有下一个加载内容
        viewModel.getHasMoreLiveData().observe(viewLifecycleOwner) { hasMore ->
            binding.refreshLayout.setEnableLoadMore(hasMore == true)
        }

        //当前联系人的铃声变化后，刷新新旧铃声对应的 item
        RingtoneUtils.addListener(requestTag) { old, new, contactId ->
            if (contactId == contact.contactId) {
                // Only changes for this fragment's contact matter; the contact is reloaded before
                // rebinding so items see its new ringtone.
                contact.reload()
                adapter.replaceItemId(old, new)
            }
        }

        //点赞
        LikeListenerManager.addListener(requestTag, adapter::notifyLikeStatusChanged)
    }

    private object CategoryBindingFactory : (Fragment) -> FragmentHomeCategoryBinding {
        /**
         * Binds to the view the fragment already inflated; requireView throws if called before
         * onCreateView or after onDestroyView.
         */
        override fun invoke(fragment: Fragment) = FragmentHomeCategoryBinding.bind(fragment.requireView())
    }


    inner class CategoryAdapter(context: Context) : RecyclerView.Adapter<ItemViewHolder>() {
        private var hasFooter = false
        private val inflater = LayoutInflater.from(context)
        /**
         * Holds the adapter's own copy, so changes to the caller's list do not reach it without a
         * new submitItems call.
         */
        private var items = listOf<VideoItem>()

        override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
            // The footer slot at position items.size has nothing to bind.
            if (position < items.size)
                holder.bind(items[position], this@CategoryFragment)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
            return when (viewType) {
                TYPE_HEADER -> CategoryHeaderViewHolder(inflater, parent, this@CategoryFragment.category)
                TYPE_AD -> CategoryAdViewHolder(inflater, parent)
                else -> ItemViewHolder(inflater, parent)
            }
        }

        override fun getItemViewType(position: Int): Int {
            return when {
                // The slot just past the last item is the footer; items equal to
                // AdItemFactory.create() report TYPE_AD, and every other position reports
                // TYPE_HEADER.
                position == items.size -> TYPE_FOOTER
                items[position] == AdItemFactory.create() -> TYPE_AD
                else -> TYPE_HEADER
            }
        }

        override fun onViewRecycled(holder: ItemViewHolder) {
        }

        override fun getItemCount(): Int {
            // An empty list shows no footer even when hasFooter is set; for example 5 items with a
            // footer give 6 rows.
            return when {
                //空数据，隐藏 footer
                items.isEmpty() -> 0
                hasFooter -> items.size + 1
                else -> items.size
            }
        }

        fun setHasFooter(value: Boolean) {
            // Returns early so the footer row is not inserted or removed twice.
            if (hasFooter == value) return
            hasFooter = value
            if (value) notifyItemInserted(items.size)
            else notifyItemRemoved(items.size)
        }

        /**
         * Diffs the old copy against the new list without move detection, then decides on the
         * footer after the new items are in place.
         */
        fun submitItems(items: List<VideoItem>, hasMore: Boolean) {
            val oldList = this.items
            this.items = ArrayList(items)
            DiffUtil.calculateDiff(VideoDiffCallback(oldList, items), false).dispatchUpdatesTo(this)
            // The footer appears only when the list is complete and has more than two items; 3
            // items with hasMore false put the footer at position 3 for a count of 4.
            setHasFooter(this.items.size > 2 && !hasMore)
        }

        /**
         * Both the old and the new ringtone items are rebound, so every item matching either id is
         * refreshed.
         */
        fun replaceItemId(oldId: String, id: String) {
            //刷新新旧铃声对应的 item
            items.forEachIndexed { index, item ->
                if (item.itemId == oldId || item.itemId == id) {
                    notifyItemChanged(index)
                }
            }
        }

        /**
         * Rebinds only the first item with the matching id; the return inside forEach leaves the
         * whole method.
         */
        fun notifyLikeStatusChanged(videoId: String, isLiked: Boolean) {
            //第几个 item
            var itemIndex = 0
            items.forEach {
                if (it.itemId == videoId) {
                    notifyItemChanged(itemIndex)
                    return
                }
                itemIndex++
            }
        }
    }

    /**
     * Listeners are removed before the view goes, so their callbacks no longer reach this
     * fragment's adapter.
     */
    override fun onDestroyView() {
        RingtoneUtils.removeListener(requestTag)
        LikeListenerManager.removeListener(requestTag)
        super.onDestroyView()
    }

    override fun onResume() {
        // A null category name is logged as the pinyin of an empty string.
        Analytics.logEvent("k_category_show", mapOf("tab" to "tab_" + PinyinUtils.toPinyin(category.name ?: "")))
        EventTracker.trackCategorySubTabShow(PinyinUtils.toPinyin(category.name ?: ""))

        super.onResume()
        // Rebinds every row on each resume; this needs initData to have assigned the adapter
        // first, or the lateinit access throws.
        adapter.notifyDataSetChanged()
    }

    private class ScrollStateTracker : RecyclerView.OnScrollListener() {
        /**
         * Logs one event each time a scroll comes to rest.
         */
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                Analytics.logEvent("k_home_category", "scroll")
            }
        }
    }

    companion object {
        private const val K_CATEGORY = "category"
        private const val K_RING_CONTACT = "ringContact"
        private const val K_IS_PREVIEW = "isPreview"

        /**
         * View type ids returned by getItemViewType; TYPE_FOOTER must match the span lookup, which
         * gives it both columns.
         */
        private const val TYPE_HEADER = 1
        private const val TYPE_FOOTER = 2
        private const val TYPE_AD = 3
    }
}
