/*
 * Shows wallpaper list items as preview images with an action button, and uses ad holders for
 * items equal to EmptyAdItem.create(). setItems diffs the old list against the new one and
 * dispatches the changes. Binding an item queues a preload of its source URL, and detaching the
 * holder removes it. Each wallpaper holder's tag listener is registered with WallpaperStore under
 * the adapter's session id when the holder is created, and release removes listeners by that id.
 * Button clicks are throttled, passed through PayManager.requireVip, and only on success forwarded
 * to clickListener.
 */
package com.evdaro.colorcall.video.ring.ui.home.wallpager.preview

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.ads.sdk.DisplayUtil
import com.ads.sdk.EmptyAdItem
import com.ads.sdk.LayoutItemWpBinding
import com.ads.sdk.FavoriteManager
import com.ads.sdk.PayManager
import com.ads.sdk.VideoPreloadManager
import com.ads.sdk.RingtoneUtils
import com.ads.sdk.PlayerStateListener
import com.ads.sdk.VideoDownloader
import com.ads.sdk.WallpaperDiffCallback
import com.ads.sdk.VideoStateUtils
import com.ads.sdk.WPListItem
import com.ads.sdk.WallpaperStore
import com.evdaro.colorcall.video.rainbow.R
import java.io.File
import java.util.UUID

class WallpaperAdapter(
    private val context: Context,
    @Suppress("UNUSED_PARAMETER") activity: Activity,
    private val isVideo: Boolean
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * One random id per adapter instance keys every listener this adapter registers, so release
     * can remove them without touching other adapters.
     */
    private val sessionId = UUID.randomUUID().toString()

    var items = listOf<WPListItem>()
        private set

    var clickListener: ((View, WPListItem, position: Int) -> Unit)? = null

    private val videoAdBottomMargin1 =
        context.resources.getDimensionPixelSize(R.dimen.video_bottom_ad_margin_bottom1)

    private val videoAdBottomMargin2 =
        context.resources.getDimensionPixelSize(R.dimen.video_bottom_ad_margin_bottom2)

    private val videoTopAdBottomMargin1 =
        context.resources.getDimensionPixelSize(R.dimen.video_ad_margin_bottom1)

    private val videoTopAdBottomMargin2 =
        context.resources.getDimensionPixelSize(R.dimen.video_ad_margin_bottom2)

    fun setItems(data: List<WPListItem>) {
        // The diff is computed against the current list before the field is replaced, with move
        // detection off. Updates are dispatched after the assignment, so rebinds and getItemCount
        // already see the new data.
        val diffResult =
            DiffUtil.calculateDiff(WallpaperDiffCallback(items, data), false)
        items = data
        diffResult.dispatchUpdatesTo(this)
    }

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is WallpaperViewHolder) {
            val item = items[position]
            holder.bind(this, item)
            // The preload task is queued with the bound position as well as the URL.
            VideoPreloadManager.getInstance(context).addPreloadTask(item.sourceUrl, position)
        } else if (holder is AdViewHolder) {
            holder.bind(this)
        }
    }

    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        super.onViewDetachedFromWindow(holder)
        if (holder is WallpaperViewHolder) {
            holder.onDetach()
            val position = holder.bindingAdapterPosition
            // A holder already removed from the data reports NO_POSITION; in that case its preload
            // task is left in place.
            if (position != RecyclerView.NO_POSITION) {
                VideoPreloadManager.getInstance(context).removePreloadTask(items[position].sourceUrl)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == VIEW_TYPE_VIDEO) {
            val view = LayoutInflater.from(context)
                .inflate(R.layout.layout_item_wp, parent, false)
            val holder = WallpaperViewHolder(view)
            // Registration happens once per created holder, not per bind, so recycled holders keep
            // their listener.
            WallpaperStore.addListener(sessionId, holder.tagListener)
            return holder
        }
        val view =
            LayoutInflater.from(context).inflate(R.layout.layout_item_video_player_ad, parent, false)
        return AdViewHolder(view)
    }

    override fun getItemViewType(position: Int): Int {
        // Only an item equal to a fresh EmptyAdItem.create() counts as an ad. onCreateViewHolder
        // builds an AdViewHolder for any type other than VIEW_TYPE_VIDEO.
        return if (items[position] == EmptyAdItem.create()) VIEW_TYPE_AD_TOP else VIEW_TYPE_VIDEO
    }

    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)
        if (holder is WallpaperViewHolder) {
            holder.onAttach()
        }
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        super.onViewRecycled(holder)
        if (holder is AdViewHolder) {
            holder.onRecycled()
        }
    }

    class AdViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private lateinit var parent: WallpaperAdapter

        fun bind(parent: WallpaperAdapter) {
            this.parent = parent
        }

        /**
         * The value is computed on first access from parent, so reading it before bind throws
         * UninitializedPropertyAccessException.
         */
        private val reportKey: String by lazy {
            if (parent.isVideo) "video_draw" else "category_draw"
        }

        fun onRecycled() {}
    }

    @SuppressLint("WrongConstant")
    class WallpaperViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView),
        View.OnClickListener {

        private lateinit var parent: WallpaperAdapter

        private val binding = LayoutItemWpBinding.bind(itemView)

        val container: ViewGroup
            get() = binding.container

        init {
            binding.actionButton.setOnClickListener(this)
        }

        fun bind(parent: WallpaperAdapter, video: WPListItem) {
            this.parent = parent
            // The tag holds the category id that tagListener compares against values reported by
            // WallpaperStore.
            binding.actionButton.tag = video.categoryId
            setTitle(VideoStateUtils.isWallpaperSet(video))

            binding.videoView.visibility = View.VISIBLE
            val localPath = VideoDownloader.getLocalPath(parent.context, video.sourceUrl)
            // A downloaded file is preferred when it exists; otherwise the small remote URL is
            // loaded. The memory cache is skipped only for the local file.
            val path = if (File(localPath).exists()) localPath else video.sourceUrlSmall
            com.bumptech.glide.Glide.with(binding.videoView)
                .load(path)
                .placeholder(R.drawable.placeholder_fullscreen_video)
                .skipMemoryCache(File(localPath).exists())
                .override(DisplayUtil.dpToPx(240), DisplayUtil.dpToPx(426))
                .into(binding.videoView)
        }

        override fun onClick(v: View) {
            // A click within 1000 ms of the last accepted one is dropped. For example, after a
            // click accepted at 5000 ms, a click at 5800 is ignored and one at 6000 is handled.
            if ((SystemClock.uptimeMillis() - lastClickTime) < 1000) {
                return
            }
            lastClickTime = SystemClock.uptimeMillis()
            handleClick(v)
        }

        fun onDetach() {}

        fun onAttach() {}

        /**
         * The second argument is the newly stored value. The label shows the set state only when
         * it equals this holder's category id.
         */
        val tagListener: (String, String) -> Unit = { _, newValue ->
            setTitle((binding.actionButton.tag == newValue))
        }

        val stateListener = object : PlayerStateListener {
            override fun onStateChanged(state: Int) {
                // State 0 shows the preview image, 3 hides both the image and the state icon, and
                // 4 shows the icon. Any other state leaves the views unchanged.
                when (state) {
                    0 -> {
                        binding.videoView.visibility = View.VISIBLE
                    }

                    3 -> {
                        binding.videoView.visibility = View.INVISIBLE
                        binding.stateIcon.visibility = View.INVISIBLE
                    }

                    4 -> {
                        binding.stateIcon.visibility = View.VISIBLE
                    }
                }
            }
        }

        private fun setTitle(isSelected: Boolean) {
            binding.actionButton.setText(if (isSelected) R.string.title_setted else R.string.wallpaper_description)
        }

        private fun handleClick(view: View) {
            val position = this.bindingAdapterPosition
            // The holder may be unbound or awaiting a layout update, and then there is no item to
            // act on.
            if (position == RecyclerView.NO_POSITION) {
                return
            }
            val item = parent.getItem(position)

            if (view == binding.actionButton) {
                PayManager.requireVip(
                    (view as AppCompatTextView).context,
                    source = "setting_wallpaper_wp"
                ) {
                    // clickListener runs only when requireVip reports true. The item and position
                    // captured before the check are passed, even if the list changed meanwhile.
                    if (it) {
                        parent.clickListener?.invoke(view, item, position)
                    }
                }
            }
        }

        private var lastClickTime: Long = 0
    }

    fun getItem(position: Int): WPListItem {
        return items[position]
    }

    /**
     * The adapter should be released when it is discarded, because the registered listeners
     * capture holder views. All three registries are cleared by the same session id.
     */
    fun release() {
        RingtoneUtils.removeListener(sessionId)
        WallpaperStore.removeListener(sessionId)
        FavoriteManager.removeListener(sessionId)
    }

    private companion object {
        const val VIEW_TYPE_VIDEO = 1
        const val VIEW_TYPE_AD_TOP = 2
    }
}
