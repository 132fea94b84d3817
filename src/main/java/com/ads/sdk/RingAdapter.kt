/*
 * Feeds a RecyclerView with ring rows, ad rows and one trailing footer, and routes row taps to an
 * ItemClickListener and a removal callback supplied by the owner. setData swaps in a copied list
 * and lets DiffUtil dispatch the changes. A fold request made before any data arrives is held in
 * expandedPosition and applied after the next setData. A ring row shows an extra panel from a
 * ViewStub when its item's expand flag is set; the panel's views are looked up when the stub first
 * inflates, and the row then subscribes to RingPlayer for playback progress. Panel taps read the
 * holder's adapter position at the moment they fire.
 */
package com.ads.sdk

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import com.evdaro.colorcall.video.rainbow.R
import com.evdaro.colorcall.video.ring.bean.RingContact
import com.evdaro.colorcall.video.ring.retrofit.entity.RingDescData
import com.evdaro.colorcall.video.ring.ui.home.hot.AddFavoriteSuccessDialog
import com.evdaro.colorcall.video.ring.utils.RingPlayer
import com.evdaro.colorcall.video.ring.view.HorizontalProgressBar
import java.lang.ref.WeakReference

/**
 * 列表使用的 adapter
 */
class RingAdapter(
        val fragment: Fragment,
        val channelId: String,
        private val itemClickListener: ItemClickListener,
        private val removeCallback: (Int) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * View types returned by getItemViewType and switched on in onCreateViewHolder.
     */
    companion object {
        private const val TYPE_RING = 0
        private const val TYPE_AD = 1
        private const val TYPE_FOOTER = 2
    }

    interface ItemClickListener {
        //播放点击
        fun onPlayClick(adapter: RingAdapter, position: Int, selected: Boolean)

        //设置彩铃
        fun onItemClick(adapter: RingAdapter, position: Int)

        //设为铃声
        fun onSetRingClick(adapter: RingAdapter, position: Int)
    }

    /**
     * Read by expanded rows in bind to decide whether the set-ring icon shows as already selected.
     */
    var contact: RingContact? = null
    private val context: Context = fragment.requireContext()
    private val inflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * Replaced only by setData, never changed in place; removeItem leaves it untouched.
     */
    private var items: List<RingItem> = emptyList()
    /**
     * -1 means no fold is pending; any other value is a row waiting for data to arrive.
     */
    private var expandedPosition = -1

    //是否隐藏底部绘出提示
    var hideBottomTips: Boolean = true

    /**
     * The slot one past the last item is the footer. Every other slot is a ring row when its item
     * is a RingDescData and an ad row otherwise. With 5 items, positions 0 to 4 are items and
     * position 5 is the footer.
     */
    override fun getItemViewType(position: Int): Int {
        return if (position == items.size) {
            TYPE_FOOTER
        } else {
            if (items[position] is RingDescData) {
                TYPE_RING
            } else {
                TYPE_AD
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return when (viewType) {
            TYPE_RING -> RingViewHolder(inflater, parent)
            TYPE_AD -> AdViewHolder(inflater, parent)
            else -> FooterViewHolder(inflater, parent)
        }
    }

    /**
     * Ad rows bind nothing, so their layout shows as inflated.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        when (holder) {
            is RingViewHolder -> holder.bind(this, getItem(position))
            is AdViewHolder -> {}
            is FooterViewHolder -> holder.bindFooter(this)
        }
    }

    fun release() {}

    /**
     * The cast holds only for ring rows, so callers pass positions that getItemViewType maps to
     * TYPE_RING.
     */
    fun getItem(position: Int): RingDescData = items[position] as RingDescData

    //播放点击
    fun onPlayClick(position: Int, selected: Boolean) {
        // selected is the play icon's state when the row was tapped, so the listener can tell
        // whether the row was showing as playing.
        itemClickListener.onPlayClick(this, position, selected)
    }

    //设置彩铃
    fun onItemClick(position: Int) {
        itemClickListener.onItemClick(this, position)
    }

    //设为铃声
    fun onSetRingClick(position: Int) {
        itemClickListener.onSetRingClick(this, position)
    }

    fun removeItem(position: Int) {
        // Only reports the position to the owner; the row disappears once the owner supplies a new
        // list through setData.
        removeCallback(position)
    }

    /**
     * Folds the row at position (clears its expand flag): RingChannelFragment.setExpandPosition
     * calls it for the row expanded before. With no data yet, the position is stored and applied
     * after the next setData. Out-of-range positions are ignored.
     */
    fun expandItem(position: Int) {
        // Before any data, only one pending position is kept; a later call overwrites an earlier
        // one.
        if (items.isEmpty()) {
            expandedPosition = position
        } else if (position < items.size) {
            getItem(position).expand = false
            notifyItemChanged(position)
        }
    }

    /** While more pages may come the footer stays blank; after the last page it says so. */
    fun setHasMore(hasMore: Boolean) {
        hideBottomTips = hasMore
        // The footer sits at items.size and exists only when there are rows, so it is refreshed
        // only then.
        if (items.isNotEmpty()) notifyItemChanged(items.size)
    }

    fun setData(data: List<RingItem>) {
        val old = items
        // Copying means later changes to the caller's list cannot alter what the adapter has
        // already diffed and shows.
        this.items = ArrayList(data)
        //计算差异
        DiffUtil.calculateDiff(DiffCallback(old, data), false).dispatchUpdatesTo(this)
        // Applies a fold stored by expandItem. For example, a stored 3 followed by a list of 10
        // items clears row 3's flag and resets the field to -1. A list of 2 items leaves the 3
        // pending for a later setData.
        if (expandedPosition != -1 && expandedPosition < items.size) {
            getItem(expandedPosition).expand = false
            notifyItemChanged(expandedPosition)
            expandedPosition = -1
        }
    }


    override fun getItemCount(): Int {
        // No footer is shown for an empty list, so an empty list gives 0 rows and 4 items give 5.
        return if (items.isEmpty()) 0 else items.size + 1
    }


    class FooterViewHolder(inflater: LayoutInflater, parent: ViewGroup?) :
            ViewHolder(inflater.inflate(R.layout.layout_item_ring_footer, parent, false)) {
        private val tipsText: TextView = itemView.findViewById(R.id.tv_bottom_tips)


        fun bindFooter(adapter: RingAdapter) {
            // Blank while more pages may load; the end-of-list message shows only after
            // setHasMore(false).
            tipsText.text = if (adapter.hideBottomTips) {
                ""
            } else {
                adapter.context.getString(R.string.tips_slide_bottom)
            }
        }


    }

    class AdViewHolder(inflater: LayoutInflater, parent: ViewGroup?) :
            ViewHolder(inflater.inflate(R.layout.layout_item_ring_ad, parent, false))

    class RingViewHolder(inflater: LayoutInflater, parent: ViewGroup?) :
            ViewHolder(inflater.inflate(R.layout.item_ring_lists, parent, false)) {

        //各类 view
        private val itemViewRoot: View = itemView.findViewById(R.id.ll_ring_item)
        private val singerImage: ImageView = itemView.findViewById(R.id.img_ring_singer)
        private val titleText: TextView = itemView.findViewById(R.id.tv_ring_name)
        private val singerText: TextView = itemView.findViewById(R.id.tv_singer)
        private val playCountText: TextView = itemView.findViewById(R.id.tv_play_count)
        private val playIcon: ImageView = itemView.findViewById(R.id.img_ring_play)

        /**
         * The panel views below are lateinit. They are assigned only when this stub inflates, so
         * they must not be touched for a holder whose row has never been expanded.
         */
        private val panelStub: ViewStub = itemView.findViewById(R.id.ring_pannel_stub)
        private lateinit var progressBar: HorizontalProgressBar
        private lateinit var tvDuring: TextView
        private lateinit var areaFavorite: View
        private lateinit var iconFavorite: View
        private lateinit var areaSetRing: View
        private lateinit var iconSetRing: View
        private lateinit var areaSetColorRing: View

        //播放进度回调
        private val progressListener: RingPlayer.ProgressListener =
                object : RingPlayer.ProgressListener {
                    // Reports playback as started, so the play icon turns selected and the
                    // duration label updates.
                    override fun onPlay(duration: Int) {
                        tvDuring.text = NumberFormatter.formatDuration(duration)
                        playIcon.isSelected = true
                    }

                    override fun onPause(duration: Int) {
                        playIcon.isSelected = false
                        tvDuring.text = NumberFormatter.formatDuration(duration)
                    }

                    override fun onComplete(duration: Int) {
                        tvDuring.text = NumberFormatter.formatDuration(duration)
                        playIcon.isSelected = false
                        // Forces the bar to full at completion, whatever the last onProgress value
                        // was.
                        progressBar.setProgress(100)
                    }

                    override fun onProgress(progress: Int) {
                        progressBar.setProgress(progress)
                    }

                    override fun onStop() {
                        // A stopped ring shows a zero duration and a deselected play icon.
                        tvDuring.text = NumberFormatter.formatDuration(0)
                        playIcon.isSelected = false
                    }

                }
        /**
         * RingPlayer is handed only a weak reference. The strong field above keeps the listener
         * alive exactly as long as this holder.
         */
        private val progressListenerRef = WeakReference(progressListener)


        /**
         * Runs on every rebind of a recycled holder. Text, image, icon state and background are
         * therefore set for both the expanded and the collapsed case, so nothing is left over from
         * the previous row.
         */
        fun bind(adapter: RingAdapter, data: RingDescData) {

            //点击item，点击播放
            itemViewRoot.setOnClickListener { onRootClick(adapter, this, it) }
            titleText.text = data.title
            singerText.text = data.singer
            playCountText.text = NumberFormatter.formatCount(data.listenCount.toInt())
            RingImageLoader.loadRingImage(data.ringId, data.imgurl, DisplayUtil.dpToPx(3), singerImage)
            //重置播放状态
            playIcon.isSelected = false

            // Registered before the visibility change below. Setting an uninflated stub to VISIBLE
            // inflates it and calls this listener at that moment, which assigns the panel views
            // that the next lines use. On later binds the stub is already inflated and the
            // listener does not fire again.
            panelStub.setOnInflateListener { _, inflated ->
                onPanelInflated(this, adapter, data, inflated)
            }

            if (data.expand) {
                panelStub.visibility = View.VISIBLE
                panelStub.startAnimation(AnimationUtils.loadAnimation(adapter.context, R.anim.anim_half_fade_in))
                progressBar.setProgress(0)
                //同步播放进度
                RingPlayer.instance.attachListener(data, progressListenerRef)
                itemViewRoot.setBackgroundColor(ContextCompat.getColor(adapter.context, R.color.color_FF1E212C))
                //默认联系人比较当前铃声，否则比较联系人的铃声路径
                if (adapter.contact?.isDefaultContact == true) {
                    iconSetRing.isSelected = RingtoneUtils.isCurrentRing(data.ringId)
                } else {
                    val oldPath = adapter.contact?.ringPath ?: ""
                    iconSetRing.isSelected = PathUtils.normalize(oldPath) == PathUtils.normalize(data.audiourl)
                }
                iconFavorite.isSelected = data.loadFavorite()
            } else {
                panelStub.visibility = View.GONE
                // Removes the highlight set in the expanded branch, since a recycled holder may
                // carry it from another row.
                if (itemViewRoot.background != null) {
                    itemViewRoot.background = null
                }
            }
        }

        private fun onRootClick(
                adapter: RingAdapter,
                holder: RingViewHolder,
                view: View
        ) {
            // adapterPosition is read at tap time rather than captured in bind, so the reported
            // position follows later inserts and removals.
            adapter.onPlayClick(holder.adapterPosition, holder.playIcon.isSelected)
        }

        private fun onPanelInflated(
                holder: RingViewHolder,
                adapter: RingAdapter,
                data: RingDescData,
                inflated: View
        ) {
            holder.bindPanelViews(adapter, inflated, data)
        }

        fun bindPanelViews(adapter: RingAdapter, view: View, data: RingDescData) {
            progressBar = view.findViewById(R.id.pb)
            tvDuring = view.findViewById(R.id.tv_during)
            areaFavorite = view.findViewById(R.id.area_favorite)
            iconFavorite = view.findViewById(R.id.icon_favorite)
            areaSetRing = view.findViewById(R.id.area_set_ring)
            iconSetRing = view.findViewById(R.id.icon_set_ring)
            areaSetColorRing = view.findViewById(R.id.area_set_color_ring)

            // The panel is inflated only once per holder, so the favourite button reads the row's
            // current ring when tapped.
            areaFavorite.setOnClickListener { onFavoriteClick(adapter.getItem(adapterPosition), this, adapter, it) }
            areaSetRing.setOnClickListener { onSetRingClick(this, view, adapter, it) }
            areaSetColorRing.setOnClickListener { onColorRingClick(adapter, this, it) }
        }

        private fun onFavoriteClick(
                data: RingDescData,
                holder: RingViewHolder,
                adapter: RingAdapter,
                it: View
        ) {
            Analytics.logEvent("k_ring_c", "ring_c_fav")
            //取消或者添加收藏
            val favorite = !data.isFavorite()
            data.setFavorite(favorite)
            holder.iconFavorite.isSelected = favorite
            FavoriteManager.saveFavorite(data)
            if (favorite) {
                Analytics.logEvent("fv_sc", "fv_ring", "n_fe_rg_ss")
                AddFavoriteSuccessDialog().showDialog(adapter.fragment.childFragmentManager, "ring_favorite")
            } else {
                //在收藏界面，取消收藏
                if (adapter.channelId == "favorite") {
                    RingPlayer.instance.refresh()
                    adapter.removeItem(holder.adapterPosition)
                }
            }
        }

        private fun onSetRingClick(
                holder: RingViewHolder,
                view: View,
                adapter: RingAdapter,
                it: View
        ) {
            //重复设置了
            if (holder.iconSetRing.isSelected) {
                ToastUtils.show(R.string.tips_repeat_setting_ring, 0)
                return
            }
            // The position is read inside the callback, when the VIP check answers, and is
            // forwarded only if the check reports success.
            PayManager.requireVip(view.context, "setting_ring") { ok ->
                if (ok) {
                    adapter.onSetRingClick(holder.adapterPosition)
                }
            }
        }

        private fun onColorRingClick(adapter: RingAdapter, holder: RingViewHolder, it: View) {
            // The colour-ring button goes to the listener's onItemClick, not to a separate
            // callback.
            adapter.onItemClick(holder.adapterPosition)
        }
    }
}
