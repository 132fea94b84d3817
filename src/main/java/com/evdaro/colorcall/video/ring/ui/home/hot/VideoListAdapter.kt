/*
 * Feeds a RecyclerView with two kinds of row: full-screen video pages and ad rows. The adapter
 * owns the list and replaces it through DiffUtil. When a video row is bound it queues that row's
 * url with VideoPreloadManager, and it removes the task once the row is attached. Each video
 * holder registers ring, wallpaper, like and favorite callbacks under the adapter's single session
 * id, and release removes all four kinds under that id. Holder clicks pass a one-second debounce,
 * then become like or favorite updates or calls to the adapter's listener properties; the ring and
 * wallpaper calls are gated by PayManager.requireVip.
 */
package com.evdaro.colorcall.video.ring.ui.home.hot

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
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
import com.bumptech.glide.Glide
import com.ads.sdk.AdItemFactory
import com.ads.sdk.Analytics
import com.ads.sdk.DisplayUtil
import com.ads.sdk.FavoriteManager
import com.ads.sdk.LayoutItemVideoBinding
import com.ads.sdk.LikeListenerManager
import com.ads.sdk.PayManager
import com.ads.sdk.PlayerStateListener
import com.ads.sdk.RingtoneUtils
import com.ads.sdk.SettingsStore
import com.ads.sdk.VideoPreloadManager
import com.ads.sdk.VideoDiffCallback
import com.ads.sdk.VideoDownloader
import com.ads.sdk.VideoStateUtils
import com.ads.sdk.WallpaperStore
import com.evdaro.colorcall.video.rainbow.R
import com.evdaro.colorcall.video.ring.bean.RingContact
import com.evdaro.colorcall.video.ring.retrofit.entity.VideoItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.io.File
import java.util.UUID

/**
 * contact is the one whose video ring the holders read and update. isHotHome switches the like
 * analytics event on.
 */
class VideoListAdapter(
    private val context: Context,
    activity: Activity,
    private val isHotHome: Boolean,
    private val contact: RingContact,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Random per adapter instance; it is the key for every manager listener this adapter
     * registers, so release can drop them by one id.
     */
    private val sessionId = UUID.randomUUID().toString()

    init {
        context.resources.getDimensionPixelSize(R.dimen.video_bottom_ad_margin_bottom1)
        context.resources.getDimensionPixelSize(R.dimen.video_bottom_ad_margin_bottom2)
        context.resources.getDimensionPixelSize(R.dimen.video_ad_margin_bottom1)
        context.resources.getDimensionPixelSize(R.dimen.video_ad_margin_bottom2)
    }

    /**
     * Replaced only by updateData, so the list swap and the dispatched diff always happen
     * together.
     */
    var videos: List<VideoItem> = emptyList()
        private set

    var ringSetListener: ((View, VideoItem, Int) -> Unit)? = null
    var ringToneListener: ((View, VideoItem, Int) -> Unit)? = null
    var wallpaperListener: ((View, VideoItem, Int) -> Unit)? = null
    var favoriteListener: ((View, VideoItem, Int) -> Unit)? = null

    private val contactId: Long
        get() = contact.contactId

    /**
     * The diff runs between the old and new lists before the swap, with move detection off, so
     * reorders arrive as removes plus inserts. videos must already hold the new list when updates
     * are dispatched, because the count and later binds read it.
     */
    fun updateData(data: List<VideoItem>) {
        // 计算差异并刷新
        val diffCallback = VideoDiffCallback(videos, data)
        val diffResult = DiffUtil.calculateDiff(diffCallback, false)

        videos = data
        diffResult.dispatchUpdatesTo(this)
    }

    /**
     * Throws on an out-of-range index; handleClick rejects NO_POSITION before calling it.
     */
    fun getVideoItem(position: Int): VideoItem {
        return videos[position]
    }

    fun release() {
        RingtoneUtils.removeListener(sessionId)
        WallpaperStore.removeListener(sessionId)
        LikeListenerManager.removeListener(sessionId)
        FavoriteManager.removeListener(sessionId)
    }

    /**
     * Type 1 inflates a video page, and every other type inflates an ad row. Each new video holder
     * adds four callbacks under the same sessionId.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == 1) {
            VideoViewHolder(LayoutInflater.from(context).inflate(R.layout.layout_item_video, parent, false)).also {
                RingtoneUtils.addListener(sessionId, it.onRingChanged)
                WallpaperStore.addListener(sessionId, it.onWallpaperChanged)
                LikeListenerManager.addListener(sessionId, it.onLikeChanged)
                FavoriteManager.addListener(sessionId, it.onFavoriteChanged)
            }
        } else {
            AdViewHolder(LayoutInflater.from(context).inflate(R.layout.layout_item_video_player_ad, parent, false))
        }
    }

    /**
     * An item equal, by its equals, to a fresh AdItemFactory.create() result is treated as an ad
     * (type 2); every other item is a video (type 1).
     */
    override fun getItemViewType(position: Int): Int {
        val video = videos[position]
        return if (video == AdItemFactory.create()) 2 else 1
    }

    override fun getItemCount(): Int {
        return videos.size
    }

    /**
     * Only video rows are bound with data and queued for preload with their position; ad rows only
     * receive the adapter reference.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is VideoViewHolder) {
            val video = videos[position]
            holder.bind(this, video)
            VideoPreloadManager.getInstance(context).addPreloadTask(video.url, position)
        } else if (holder is AdViewHolder) {
            holder.bindParent(this)
        }
    }

    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        super.onViewDetachedFromWindow(holder)
        (holder as? VideoViewHolder)?.pause()
    }

    /**
     * A row now on screen no longer needs preloading, so its url leaves the queue. adapterPosition
     * is NO_POSITION while updates are pending, and then nothing is removed.
     */
    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)
        (holder as? VideoViewHolder)?.apply {
            holder.resume()
            val position = holder.adapterPosition
            if (position != RecyclerView.NO_POSITION) VideoPreloadManager.getInstance(context).removePreloadTask(videos[position].url)
        }
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        super.onViewRecycled(holder)
        (holder as? AdViewHolder)?.onRecycled()
    }

    /**
     * parent is set only in bind, and the callbacks, showGuide, hideControls, showControls and
     * handleClick all read it.
     */
    @SuppressLint("WrongConstant")
    class VideoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        private var guideJob: Job? = null
        private var lastClickTime = 0L
        private lateinit var parent: VideoListAdapter
        var paused = false
            private set

        private val binding = LayoutItemVideoBinding.bind(itemView)

        /**
         * Only the ring for this adapter's contact updates the stored id and the label, but the
         * guide hand is hidden on any ring change. The label compares against the like view's tag,
         * which bind sets to the item id, so a matching id shows the set text.
         */
        val onRingChanged: (String, String, Long) -> Unit = { _, new, contactId ->
            if (parent.contactId == contactId) {
                parent.contact.videoRingId = new
                updateRingText(binding.like.tag == new)
            }
            hideGuide()
        }

        /**
         * The wallpaper view's tag holds the bound item id, so the label shows the set text only
         * when the new wallpaper id matches this row.
         */
        val onWallpaperChanged: (String, String) -> Unit = { _, new ->
            updateWallpaperText(binding.wallpaper.tag == new)
        }

        /**
         * Only the row whose like tag equals the changed id updates its selected state.
         */
        val onLikeChanged: (String, Boolean) -> Unit = { id, liked ->
            if (binding.like.tag == id) {
                binding.like.isSelected = liked
            }
        }

        /**
         * The favorite tag holds the whole VideoItem, so the callback updates the item itself as
         * well as the view, and a later rebind reads the same state.
         */
        val onFavoriteChanged: (String, Boolean) -> Unit = { id, favorite ->
            val item = binding.favorite.tag as? VideoItem
            if (item != null && item.itemId == id) {
                item.setFavorite(favorite)
                binding.favorite.isSelected = favorite
            }
        }

        /**
         * State 0 shows the cover, 3 hides the cover and the play button, and 4 shows the play
         * button; any other value leaves both unchanged.
         */
        val playerStateListener: PlayerStateListener = object : PlayerStateListener {
            override fun onStateChanged(state: Int) {
                when (state) {
                    0 -> binding.cover.visibility = View.VISIBLE
                    3 -> {
                        binding.cover.visibility = View.INVISIBLE
                        binding.play.visibility = View.INVISIBLE
                    }
                    4 -> binding.play.visibility = View.VISIBLE
                }
            }
        }

        /**
         * All five buttons share onClick, which debounces before handing off to handleClick.
         */
        init {
            binding.like.setOnClickListener(this)
            binding.setVideoRing.setOnClickListener(this)
            binding.ringTone.setOnClickListener(this)
            binding.wallpaper.setOnClickListener(this)
            binding.favorite.setOnClickListener(this)
        }

        /**
         * Alpha pulses 0.5, 1, 0.5, 0, 0.5 over one second and repeats until cancelled; only
         * stopGuide cancels it.
         */
        private val guideAnimator: ObjectAnimator =
            ObjectAnimator.ofFloat(binding.guideHand, View.ALPHA, 0.5f, 1f, 0.5f, 0f, 0.5f).apply {
                duration = 1000L
                repeatCount = ValueAnimator.INFINITE
            }

        val container: ViewGroup
            get() = binding.container

        val setRingView: View
            get() = binding.setVideoRing

        /**
         * Clears the view, the pending delayed job and the running animation. bind and showGuide
         * both call it, so a reused holder never carries the previous page's guide.
         */
        fun stopGuide() {
            binding.guideHand.visibility = View.GONE
            guideJob?.cancel()
            guideAnimator.cancel()
        }

        /**
         * position indexes parent.videos. The job runs in the caller's scope, so cancelling that
         * scope also drops a guide still waiting. The guide is also skipped while
         * SettingsStore.isVideoRingGuide is true.
         */
        fun showGuide(position: Int, scope: CoroutineScope) {
            stopGuide()
            // The guide hand appears after 3s unless the ring is already set
            if (!VideoStateUtils.isRingSet(parent.videos[position]) && !SettingsStore.isVideoRingGuide) {
                guideJob = scope.launch {
                    delay(3000L)
                    binding.guideHand.visibility = View.VISIBLE
                    guideAnimator.start()
                }
            }
        }

        /** A short pulse of the set-ring button, once the page has rested for a second. */
        fun showSetRingHint() {
            // Grows the button to 1.1 over 300 ms and then shrinks it back over another 300 ms;
            // the call returns at once.
            binding.setVideoRing.animate().scaleX(1.1f).scaleY(1.1f).setDuration(300)
                .withEndAction { binding.setVideoRing.animate().scaleX(1f).scaleY(1f).setDuration(300) }
        }

        /**
         * ringTone is hidden only for items with the ring tone on; otherwise bind has already set
         * it to GONE. adapterPosition must be a valid index here.
         */
        fun hideControls() {
            binding.like.visibility = View.GONE
            binding.favorite.visibility = View.GONE
            binding.cover.visibility = View.GONE
            binding.setVideoRing.visibility = View.GONE
            if (parent.videos[adapterPosition].isRingToneOn()) {
                binding.ringTone.visibility = View.GONE
            }
            binding.wallpaper.visibility = View.GONE
        }

        /**
         * Unlike stopGuide, this leaves the animator and any pending job running, so a job that is
         * still waiting can show the hand again.
         */
        private fun hideGuide() {
            binding.guideHand.visibility = View.GONE
        }

        fun pause() {
            paused = true
        }

        /**
         * Tags set here are what the change callbacks match against. The cover loads from the
         * downloaded file when it exists, and otherwise from coverUrl. The memory cache is skipped
         * for the local file, and the image is decoded at 240x426 dp.
         */
        fun bind(parent: VideoListAdapter, video: VideoItem) {
            this.parent = parent
            binding.like.setText(video.likeNum)
            binding.like.isSelected = LikeListenerManager.isLiked(video)
            binding.like.tag = video.itemId
            binding.wallpaper.tag = video.itemId
            binding.favorite.isSelected = video.isFavorite()
            binding.favorite.tag = video
            updateRingText(VideoStateUtils.isRingSetFor(video, parent.contact))
            updateWallpaperText(VideoStateUtils.isWallpaperSet(video))
            binding.ringTone.visibility = if (video.isRingToneOn()) View.VISIBLE else View.GONE
            stopGuide()
            binding.cover.visibility = View.VISIBLE
            val path = VideoDownloader.getLocalPath(parent.context, video.url)
            val file = File(path)
            Glide.with(binding.cover)
                .load(if (!file.exists()) video.coverUrl else path)
                .placeholder(R.drawable.placeholder_fullscreen_video)
                .skipMemoryCache(file.exists())
                .override(DisplayUtil.dpToPx(240), DisplayUtil.dpToPx(426))
                .into(binding.cover)
        }

        /**
         * The position is read at click time. A like flips the view first and then pushes the new
         * state keyed by the tag's item id. A favorite flips and saves the item, and the listener
         * fires only when the item becomes a favorite. Ring and wallpaper listeners fire only if
         * requireVip grants.
         */
        fun handleClick(view: View) {
            val position = adapterPosition
            if (position == RecyclerView.NO_POSITION) return
            val video = parent.getVideoItem(position)
            when {
                view === binding.like -> {
                    val likeView = view as AppCompatTextView
                    val liked = !likeView.isSelected
                    likeView.isSelected = liked
                    likeView.tag?.let { LikeListenerManager.setLiked(it as String, liked) }
                    if (parent.isHotHome) Analytics.logEvent("k_he_hot_ck", "k_he_hot_le")
                }
                view === binding.setVideoRing -> {
                    PayManager.requireVip((view as AppCompatTextView).context, "setting_color_ring_video") { granted ->
                        if (granted) parent.ringSetListener?.invoke(view, video, position)
                    }
                }
                view === binding.ringTone -> parent.ringToneListener?.invoke(view, video, position)
                view === binding.wallpaper -> {
                    PayManager.requireVip((view as AppCompatTextView).context, "setting_wallpaper_video") { granted ->
                        if (granted) parent.wallpaperListener?.invoke(view, video, position)
                    }
                }
                view === binding.favorite -> {
                    val favorite = !video.isFavorite()
                    video.setFavorite(favorite)
                    FavoriteManager.saveFavorite(video)
                    if (favorite) parent.favoriteListener?.invoke(view, video, position)
                }
            }
        }

        fun resume() {
            paused = false
        }

        fun release() {}

        /**
         * The cover is not restored here; the player state callback controls it.
         */
        fun showControls() {
            binding.like.visibility = View.VISIBLE
            binding.favorite.visibility = View.VISIBLE
            binding.setVideoRing.visibility = View.VISIBLE
            if (parent.videos[adapterPosition].isRingToneOn()) {
                binding.ringTone.visibility = View.VISIBLE
            }
            binding.wallpaper.visibility = View.VISIBLE
        }

        private fun updateRingText(isSet: Boolean) {
            binding.setVideoRing.setText(if (isSet) R.string.ring_tone_set else R.string.set_video_ring)
        }

        private fun updateWallpaperText(isSet: Boolean) {
            binding.wallpaper.setText(if (isSet) R.string.title_setted else R.string.wallpaper_description)
        }

        /**
         * lastClickTime changes only on accepted clicks, so the window runs from the last accepted
         * click. For example, a click at 5000 ms is taken, one at 5600 is ignored, and one at 6000
         * is taken.
         */
        override fun onClick(v: View) {
            // Ignore clicks that come within a second of the previous one
            if (SystemClock.uptimeMillis() - lastClickTime < 1000L) return
            lastClickTime = SystemClock.uptimeMillis()
            handleClick(v)
        }
    }

    /**
     * Holds the adapter reference passed in onBindViewHolder.
     */
    class AdViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private lateinit var parent: VideoListAdapter
        private val drawTag by lazy { if (parent.isHotHome) "video_draw" else "category_draw" }
        fun bindParent(parent: VideoListAdapter) {
            this.parent = parent
        }
        fun onRecycled() {}
    }
}
