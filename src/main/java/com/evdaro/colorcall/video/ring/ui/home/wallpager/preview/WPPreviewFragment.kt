/*
 * Shows one category's wallpaper videos as a vertical pager and plays only the visible item, using
 * one shared HotVideoView that moves between item holders. Page changes come from PageSnapHelper
 * through pageChangeCallback to onSelected, which re-homes and restarts the player; scroll state
 * also pauses and resumes VideoPreloadManager and queues nearby items via preloadAround. Tapping
 * an item goes through a reward dialog unless a record already exists, then applyVideo uses the
 * local file or downloads it, sets it as call show or wallpaper, and shows a success dialog
 * offering the other action. pendingVideo carries the item across the permission screen round
 * trip, and currentVideo carries it across the wallpaper chooser round trip. initData must run
 * before any paging, because it creates the adapter, view model and preload manager that the
 * callbacks read.
 */
package com.evdaro.colorcall.video.ring.ui.home.wallpager.preview

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.ads.sdk.AdPosition
import com.ads.sdk.AdPreloader
import com.ads.sdk.Analytics
import com.ads.sdk.DateUtils
import com.ads.sdk.FragmentWpPreviewBinding
import com.ads.sdk.InterstitialAdController
import com.ads.sdk.PageSnapHelper
import com.ads.sdk.PayManager
import com.ads.sdk.PermissionManager
import com.ads.sdk.HotVideoView
import com.ads.sdk.RecordStore
import com.ads.sdk.RingCategory
import com.ads.sdk.RingCategoryViewModel
import com.ads.sdk.RingtoneUtils
import com.ads.sdk.SettingsStore
import com.ads.sdk.ToastUtils
import com.ads.sdk.VideoDownloader
import com.ads.sdk.VideoPlayTimeEvent
import com.ads.sdk.VideoPreloadManager
import com.ads.sdk.VideoStateUtils
import com.ads.sdk.WPListItem
import com.ads.sdk.WallpaperStore
import com.ads.sdk.reportRewardEvent
import com.ads.sdk.showRewardDialog
import com.ads.sdk.viewBinding
import com.milavia.mango.video.view.ViewPagerLayoutManager
import com.evdaro.colorcall.video.rainbow.R
import com.evdaro.colorcall.video.ring.App
import com.evdaro.colorcall.video.ring.MainActivity
import com.evdaro.colorcall.video.ring.base.BaseFragment
import com.evdaro.colorcall.video.ring.bean.HadSetVideoRing
import com.evdaro.colorcall.video.ring.bean.LoadState
import com.evdaro.colorcall.video.ring.dialog.LoadingProgressDialog
import com.evdaro.colorcall.video.ring.dialog.RewardLoadingDialog
import com.evdaro.colorcall.video.ring.dialog.SettingVideoSuccessDialog
import com.evdaro.colorcall.video.ring.ui.permission.PermissionActivity
import com.evdaro.colorcall.wallpaper.VideoWallPaperService
import java.io.File
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import com.scwang.smart.refresh.header.ClassicsHeader

/**
 * Fragment hosting the wallpaper preview pager; deprecation warnings are silenced for the
 * Bundle.getParcelable(String) call used to read the category.
 */
@Suppress("DEPRECATION")
class WPPreviewFragment : BaseFragment(R.layout.fragment_wp_preview) {
    companion object {
        /**
         * Lives in the companion, so every instance of this fragment shares one slot and the
         * latest wallpaper attempt overwrites it; wallpaperLauncher reads it when the chooser
         * returns.
         */
        var currentVideo: WPListItem? = null
    }

    /**
     * Read lazily, so a missing "category" argument throws only on first use (analytics in
     * onSelected, the click listener or applyVideo), not at creation.
     */
    private val wpCategory: RingCategory by lazy {
        arguments?.getParcelable<RingCategory>("category") ?: error("Category not set")
    }

    private val showTitle by lazy {
        arguments?.getBoolean("showTitle", true) ?: true
    }

    /**
     * Computed once on first read from whatever the adapter holds at that moment, so mAdapter must
     * be set and filled first. An unknown id makes indexOfFirst return -1, which onInitComplete
     * treats like 0 because it only scrolls when the index is above 0; an id matching the third
     * item gives 2.
     */
    private val startIndex by lazy {
        arguments?.getString("id")?.let { id ->
            mAdapter.items.indexOfFirst { it.categoryId == id }
        } ?: 0
    }
    private lateinit var mAdapter: WallpaperAdapter
    private var videoCache: VideoPreloadManager? = null
    private var rewardGranted = false
    private var pendingVideo: WPListItem? = null
    /**
     * Registered as a field initializer so it exists before the fragment is created, as the
     * Activity Result API requires. The pending item is applied as call show only when the result
     * is OK and the "granted" extra is true; otherwise pendingVideo is left untouched.
     */
    private val permissionLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                val granted = result.data?.getBooleanExtra("granted", false) == true
                if (granted) {
                    pendingVideo?.let { applyVideo(it, ApplyType.TYPE_CALL_SHOW) }
                }
            }
        }
    /**
     * Ignores the result code and instead checks whether the active wallpaper belongs to this
     * app's package, so it handles every way the chooser can close; only then is currentVideo
     * saved and confirmed.
     */
    val wallpaperLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { _ ->
            if (VideoWallPaperService.isWallpaperPackage(context, context?.packageName)) {
                currentVideo?.let {
                    WallpaperStore.saveWallpaperId(it.categoryId)
                    showWallpaperSuccessDialog(it)
                }
            }
        }
    private var currentVideoView: HotVideoView? = null

    private lateinit var mVideoView: HotVideoView
    private var pagerSnapHelper: PageSnapHelper? = null

    var interstitialAd: InterstitialAdController? = null

    private lateinit var viewModel: RingCategoryViewModel

    /**
     * Drives preloading from scroll state: preloading pauses while the pager moves and resumes
     * when it settles, and any interstitial is shown once a drag or settle starts.
     */
    private val pageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageScrollStateChanged(state: Int) {
            when (state) {
                ViewPager2.SCROLL_STATE_IDLE -> {
                    // At rest, preloading resumes around currentPosition, and neighbours are
                    // queued only if onPageSelected reported a real page change.
                    videoCache!!.resumePreload(currentPosition, scrollingBackward)
                    if (notifyOnSettle)
                        preloadAround(currentPosition, scrollingBackward)
                }

                ViewPager2.SCROLL_STATE_DRAGGING -> interstitialAd?.apply {
                    show()
                }

                else -> {
                    // Settling (any non-idle, non-dragging state) pauses preloading so bandwidth
                    // goes to the page coming into view.
                    videoCache!!.pausePreload(currentPosition, scrollingBackward)
                    interstitialAd?.apply {
                        show()
                    }
                }
            }
        }

        override fun onPageSelected(position: Int) {
            // Reselecting the current page clears notifyOnSettle so the next idle state does not
            // queue neighbours again.
            if (currentPosition == position) {
                notifyOnSettle = false
                return
            }
            notifyOnSettle = true
            // Direction is judged against the previous page, before onSelected updates
            // currentPosition; moving from 4 to 3 gives true.
            scrollingBackward = currentPosition > position
            // Posted so onSelected runs later on the UI thread, after this callback returns,
            // instead of during the pager's own dispatch.
            binding.recyclerView.post { onSelected(position) }
        }
    }

    private var scrollingBackward = false

    private var notifyOnSettle = true

    /**
     * Starts at -1 so the first onPageSelected, whatever its position, counts as a change.
     */
    private var currentPosition = -1

    private var isLoading = false

    // Preloads up to five videos ahead of the current page in the scroll direction
    private fun preloadAround(index: Int, backward: Boolean) {
        // Quietly does nothing if the list is null or not a List of WPListItem. With 10 items at
        // index 3, forward queues 4..8 and backward queues 2 down to 0; at the last index forward
        // the range is empty. Items already set as call show are skipped.
        val data = viewModel.ringList.value as? List<WPListItem> ?: return
        for (i in if (backward) index - 1 downTo (index - 5).coerceAtLeast(0) else index + 1..(index + 5).coerceAtMost(
            data.size - 1
        )) {
            if (VideoStateUtils.isCallShowSet(data[i]))
                continue
            videoCache!!.addPreloadTask(data[i].sourceUrl, i)
        }
    }

    private enum class ApplyType {
        TYPE_CALL_SHOW,
        TYPE_WALL_PAPER
    }


    /**
     * Binds from requireView, so it is only usable while the view exists, between view creation
     * and onDestroyView.
     */
    private val binding by viewBinding { fragment: Fragment ->
        FragmentWpPreviewBinding.bind(fragment.requireView())
    }

    /**
     * Created once and made non-cancellable by outside taps and back, so only dismissLoading
     * closes it.
     */
    private val loadingDialog by lazy {
        LoadingProgressDialog(true).apply {
            setCancelableOutside(false)
            setBackCancelable(false)
        }
    }

    /**
     * The local path is derived from the URL by VideoDownloader; an existing file is applied at
     * once, otherwise it is downloaded there with a loading dialog and finished in onDownloadDone.
     */
    private fun applyVideo(video: WPListItem, type: ApplyType) {
        val context = this.requireContext()
        val videoUrl = video.sourceUrl
        val categoryId: String = video.categoryId
        val filePath =
            VideoDownloader.getLocalPath(context, videoUrl)
        if (File(filePath).exists()) {
            when (type) {
                ApplyType.TYPE_CALL_SHOW -> {
                    RingtoneUtils.setCurrentRingtone(
                        categoryId,
                        filePath
                    )
                    showCallShowSuccessDialog(video)
                }

                ApplyType.TYPE_WALL_PAPER -> {
                    // Must be set before setWallpaper, because wallpaperLauncher's callback reads
                    // currentVideo when the chooser returns.
                    currentVideo = video
                    if (VideoWallPaperService.isLiveWallpaperActive(context)) {
                        WallpaperStore.saveWallpaperId(video.categoryId)
                    }
                    // wallpaperLauncher is passed in so a dynamic wallpaper can be confirmed
                    // through the launcher callback.
                    VideoWallPaperService.setWallpaper(
                        requireContext(),
                        filePath,
                        wpCategory.isDynamic,
                        wallpaperLauncher
                    )
                    // For a static category no launcher result is awaited here, so the id is saved
                    // and success shown immediately; onWallpaperSet skips its dialog for this
                    // case.
                    if (wpCategory.isDynamic.not()) {
                        currentVideo?.let {
                            WallpaperStore.saveWallpaperId(it.categoryId)
                            showWallpaperSuccessDialog(it)
                        }
                    }
                    // Loading was never shown on this path; dismissLoading tolerates that and just
                    // resets isLoading.
                    activity?.runOnUiThread { onWallpaperSet(context, video) }
                }
            }
        } else {
            // Tip wording depends on whether the category is dynamic video or a static picture.
            ToastUtils.show(
                if (wpCategory.isDynamic) getString(R.string.video_download_start_tip) else getString(
                    R.string.wp_download_start_tip
                )
            )
            showLoading()
            // 下载
            VideoDownloader.download(videoUrl, filePath, { path ->
                onDownloadDone(type, categoryId, video, context, filePath, path)
            }, { _ ->
                activity?.runOnUiThread {
                    // The failure callback may come off the UI thread, so the dialog and toast are
                    // handled through runOnUiThread.
                    dismissLoading()
                    if (wpCategory.isDynamic) {
                        ToastUtils.show(
                            R.string.video_download_error_tip,
                            Toast.LENGTH_SHORT
                        )
                    } else {
                        ToastUtils.show(
                            R.string.wp_download_error_tip,
                            Toast.LENGTH_SHORT
                        )
                    }
                }
            })
        }
    }

    /**
     * Finishes a download. Call show uses the path reported by the downloader, while wallpaper
     * uses the precomputed filePath. UI-only steps are wrapped in runOnUiThread.
     */
    private fun onDownloadDone(
        type: ApplyType,
        categoryId: String,
        video: WPListItem,
        context: Context,
        filePath: String,
        path: String
    ) {
        when (type) {
            ApplyType.TYPE_CALL_SHOW -> {
                activity?.runOnUiThread {
                    onCallShowSet(video)
                }
                RingtoneUtils.setCurrentRingtone(
                    categoryId,
                    path
                )
            }

            ApplyType.TYPE_WALL_PAPER -> {
                currentVideo = video
                if (VideoWallPaperService.isLiveWallpaperActive(context)) {
                    WallpaperStore.saveWallpaperId(video.categoryId)
                }
                VideoWallPaperService.setWallpaper(
                    requireContext(),
                    filePath,
                    wpCategory.isDynamic,
                    wallpaperLauncher
                )
                if (wpCategory.isDynamic.not()) {
                    currentVideo?.let {
                        WallpaperStore.saveWallpaperId(it.categoryId)
                        showWallpaperSuccessDialog(it)
                    }
                }
                // Same steps as onWallpaperSet but dismisses loading before deciding on the
                // dialog.
                activity?.runOnUiThread { onWallpaperSetDone(context, video) }
            }
        }
    }

    private fun onCallShowSet(video: WPListItem) {
        dismissLoading()
        onCallShowSetDone(video)
    }

    private fun onCallShowSetDone(video: WPListItem) {
        showCallShowSuccessDialog(video)
    }

    private fun onWallpaperSet(context: Context, video: WPListItem) {
        // A static wallpaper has shown its dialog already.
        if (wpCategory.isDynamic && VideoWallPaperService.isLiveWallpaperActive(context)) {
            showWallpaperSuccessDialog(video)
        }
        dismissLoading()
    }

    private fun onWallpaperSetDone(context: Context, video: WPListItem) {
        dismissLoading()
        if (wpCategory.isDynamic && VideoWallPaperService.isLiveWallpaperActive(context)) {
            showWallpaperSuccessDialog(video)
        }
    }

    /**
     * A single ungranted permission is enough to send the user to PermissionActivity; the item is
     * stashed in pendingVideo for permissionLauncher to apply on return.
     */
    private fun onCallShowClick(video: WPListItem) {
        if (PermissionManager.permissionItems.filter { !it.isGranted }.isNotEmpty()) {
            pendingVideo = video
            val context = requireContext()
            PermissionActivity.launchCallShow(context, permissionLauncher)
        } else {
            applyVideo(video, ApplyType.TYPE_CALL_SHOW)
        }
    }

    private fun onWallpaperClick(video: WPListItem) {
        applyVideo(video, ApplyType.TYPE_WALL_PAPER)
    }

    /**
     * isLoading is reset even when the dialog was never added, so a later showLoading can show it
     * again.
     */
    fun dismissLoading() {
        if (loadingDialog.isAdded)
            loadingDialog.dismissDialog()
        isLoading = false
    }

    /**
     * Daily counter: if the last stored time is today, the count is incremented, read back and
     * stored again; otherwise it resets to 0. For example, 2 stored earlier today becomes 3, while
     * a value stored yesterday becomes 0. The day stamp is then moved to now.
     */
    private fun showCallShowSuccessDialog(video: WPListItem) {
        SettingsStore.setVideoCount(
            if (DateUtils.isSameDay(System.currentTimeMillis(), SettingsStore.getVideoCurDayTime())) {
                SettingsStore.setVideoCount(SettingsStore.getVideoCount() + 1)
                SettingsStore.getVideoCount()
            } else {
                0
            })
        SettingsStore.setVideoCurDayTime(System.currentTimeMillis())
        // Only the dialog depends on being resumed; the counter, guide flag and reward event below
        // are updated either way.
        if (isResumed) {
            SettingVideoSuccessDialog("t_vo").also { dialog ->
                dialog.setTitle(App.application.getString(R.string.title_setting_call_show_success))
                dialog.setTips(App.application.getString(R.string.title_setting_wallpaper_tips))
                dialog.setButtonText(App.application.getString(R.string.wallpaper_description))
                // Compact mode when the item is already the wallpaper; the action button applies
                // it as wallpaper.
                dialog.setCompactMode(VideoStateUtils.isWallpaperSet(video))
                dialog.setOnActionListener {
                    dialog.dismissDialog()
                    onWallpaperClick(video)
                }
                dialog.showDialog(childFragmentManager)
            }
        }
        SettingsStore.isVideoRingGuide = true
        reportRewardEvent("k_sg_ss_s", "t_vo")
    }

    /**
     * Unlike the call show dialog, this is shown without an isResumed check. Its action requires
     * VIP through PayManager, and then goes through onCallShowClick so the permission check still
     * applies.
     */
    private fun showWallpaperSuccessDialog(video: WPListItem) {
        SettingVideoSuccessDialog("t_wr").also { dialog ->
            dialog.setTitle(App.application.getString(R.string.title_setting_wallpaper_success))
            dialog.setTips(App.application.getString(R.string.title_setting_call_show_tips))
            dialog.setButtonText(App.application.getString(R.string.button_setting_callshow))
            dialog.setCompactMode(VideoStateUtils.isCallShowSet(video))
            dialog.setOnActionListener {
                dialog.dismissDialog()
                PayManager.requireVip(dialog.requireContext(), "setting_call_show_wp_wp_suc") {
                    if (it) {
                        onCallShowClick(video)
                    }
                }
            }
            dialog.showDialog(childFragmentManager)
        }
        reportRewardEvent("k_sg_ss_s", "t_wr")
    }

    /**
     * Registers with EventBus here; onDestroyView unregisters it, so the two must stay paired.
     */
    override fun initData() {
        viewModel = getFragmentViewModel(RingCategoryViewModel::class.java)
        EventBus.getDefault().register(this)
        binding.back.setOnClickListener {
            // Back only finishes the host when it is WPPreviewActivity; when embedded elsewhere
            // the button is hidden anyway via showTitle.
            if (requireActivity() is WPPreviewActivity) {
                requireActivity().finish()
            }
        }
        binding.permissionStub.setOnInflateListener { _, inflated ->
            inflated.setOnClickListener {
                PermissionActivity.startFromRepair(this)
            }
        }
        binding.back.visibility = if (showTitle) View.VISIBLE else View.GONE
        val context = requireContext()
        mAdapter = WallpaperAdapter(context, requireActivity(), false).also {
            // Click flow: an item already set as wallpaper only gets a toast. Otherwise an ad is
            // preloaded, and an item with a wallpaper record is applied directly. Without a record
            // the reward dialog runs: both callbacks apply the wallpaper, but only the first
            // writes the record, so only then is the dialog skipped next time.
            it.clickListener = { _, data, _ ->
                Analytics.logEvent(
                    "ck_st_wl_pr",
                    if (wpCategory.isDynamic) "dc_st_wl_pr" else "sc_st_wl_pr",
                    if (wpCategory.isDynamic) "n_ck_dc_st_wl_pr" else "n_ck_sc_st_wl_pr"
                )
                if (VideoStateUtils.isWallpaperSet(data)) {
                    ToastUtils.show(
                        R.string.title_setting_wallpaper_success,
                        Toast.LENGTH_SHORT
                    )
                } else {
                    AdPreloader.preload(requireActivity())
                    if (RecordStore.isSet(
                            HadSetVideoRing(
                                data.categoryId,
                                HadSetVideoRing.wallpaper
                            )
                        )
                    ) {
                        onWallpaperClick(data)
                    } else {
                        activity?.also { activity ->
                            rewardGranted = false
                            showRewardDialog(
                                activity,
                                RewardLoadingDialog.AdType.WALLPAPER,
                                {
                                    rewardGranted = true
                                    onWallpaperClick(data)
                                    RecordStore.record(
                                        HadSetVideoRing(
                                            data.categoryId,
                                            HadSetVideoRing.wallpaper
                                        )
                                    )
                                },
                                {
                                    onWallpaperClick(data)
                                },
                                AdPosition.WALL_PAPER_REWARD,
                                "YOUR_AD_UNIT_ID",
                                "wl_pr_rd"
                            )
                        }
                    }
                }
            }
        }

        // One player instance is shared by all pages; onSelected moves it into whichever holder is
        // selected.
        mVideoView = HotVideoView(requireContext()).also { currentVideoView = it }
        binding.recyclerView.layoutManager = createLayoutManager()
        binding.recyclerView.adapter = mAdapter
        // The snap helper reports page changes to pageChangeCallback, which drives both playback
        // and preloading.
        pagerSnapHelper = PageSnapHelper(binding.recyclerView).also { it.registerOnPageChangeCallback(pageChangeCallback) }
        // Pull-to-refresh, load-more and overscroll are all disabled; the refresh layout only
        // wraps the list.
        binding.refreshLayout.setEnableRefresh(false)
        binding.refreshLayout.setEnableLoadMore(false)
        binding.refreshLayout.setRefreshHeader(ClassicsHeader(context))
        binding.refreshLayout.setEnableAutoLoadMore(false)
        binding.refreshLayout.setEnableOverScrollDrag(false)
        // Shared instance from getInstance; onDestroyView releases it.
        videoCache = VideoPreloadManager.getInstance(context)
        viewModel.ringList.observe(viewLifecycleOwner) { data ->
            mAdapter.setItems(data)
        }
        // Loading starts only in the INIT state, so re-delivered or later states do not trigger
        // another load.
        viewModel.loadState.observe(viewLifecycleOwner) { state ->
            if (state == LoadState.INIT) {
                viewModel.loadCategory(
                    wpCategory,
                    false
                )
            }
        }
    }

    /**
     * Marks the video ring guide as seen, but only when hosted by MainActivity and not already
     * marked; the holder argument is not read.
     */
    private fun markFirstPlay(holder: WallpaperAdapter.WallpaperViewHolder) {
        val activity = requireActivity()
        if (SettingsStore.isVideoRingGuide.not() && activity is MainActivity) {
            SettingsStore.isVideoRingGuide = true
        }
    }

    /**
     * Vertical pager layout whose init callback chooses the first page: a positive startIndex
     * scrolls there after a 30 ms delay and selects it, otherwise page 0 is selected and the next
     * five items are queued forward.
     */
    private fun createLayoutManager(): ViewPagerLayoutManager =
        ViewPagerLayoutManager(requireContext(), RecyclerView.VERTICAL).apply {
            setOnViewPagerListener(object : ViewPagerLayoutManager.OnViewPagerListener {
                override fun onInitComplete() {
                    if (startIndex > 0) {
                        binding.recyclerView.postDelayed({
                            binding.recyclerView.scrollToPosition(startIndex)
                            onSelected(startIndex)
                        }, 30)
                    } else {
                        onSelected(0)
                        preloadAround(0, false)
                    }
                }
            })
        }


    /**
     * If still playing, logs the elapsed play time in whole seconds; started 12,500 ms ago gives
     * "12". Teardown then unregisters from EventBus, releases the adapter, detaches and releases
     * the shared player, and frees the preload manager.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        mVideoView.also {
            if (it.isPlaying()) {
                val curTime = System.currentTimeMillis()
                val playTime = curTime - it.mWhenStartPlay
                Analytics.logEvent(
                    "k_video_play",
                    mapOf(
                        "playtime" to (playTime / 1000).toString()
                    )
                )
            }
        }
        EventBus.getDefault().unregister(this)
        mAdapter.release()
        mVideoView.detachFromParent()
        mVideoView.setPlayStateListener(null)
        mVideoView.release()
        currentVideoView = null
        videoCache?.release()
    }

    override fun onPause() {
        super.onPause()
        mVideoView.pause()
    }

    /**
     * In embedded mode (showTitle false) the permission stub is shown only while permissions are
     * missing; making a ViewStub visible inflates it, which attaches the repair click listener
     * from initData.
     */
    override fun onResume() {
        super.onResume()
        mVideoView.resume()
        if (showTitle.not()) {
            binding.permissionStub.visibility =
                if (PermissionManager.hasMissingPermissions()) View.VISIBLE else View.GONE
        }
    }

    /**
     * currentPosition is updated even when there are no children yet, so scroll direction stays
     * correct before layout. The player is released, then placed into the first attached holder
     * whose adapter position matches; if none matches, nothing plays.
     */
    fun onSelected(position: Int) {
        currentPosition = position
        val childCount = binding.recyclerView.childCount
        if (childCount <= 0) {
            return
        }
        mVideoView.release()
        for (index in 0 until childCount) {
            val itemView = binding.recyclerView.getChildAt(index)
            val typedVH = binding.recyclerView.getChildViewHolder(itemView)
            (typedVH as? WallpaperAdapter.WallpaperViewHolder)?.let { holder ->
                if (holder.bindingAdapterPosition == position) {
                    Analytics.logEvent(
                        "wl_pr_sn",
                        if (wpCategory.isDynamic) "dc_wl_sn" else "sc_wl_sn",
                        if (wpCategory.isDynamic) "n_dc_wl_sn" else "n_sc_wl_sn"
                    )
                    val video = mAdapter.getItem(position)
                    mVideoView.detachFromParent()
                    val proxyUrl = videoCache!!.getPlayUrl(video.sourceUrl)
                    mVideoView.setUrl(proxyUrl)
                    mVideoView.setPlayStateListener(holder.stateListener)
                    // Index 0 puts the player beneath the holder's other child views so overlays
                    // stay on top.
                    holder.container.addView(mVideoView, 0)
                    // markFirstPlay runs only when the second item (position 1) is selected.
                    if (position == 1) {
                        markFirstPlay(holder)
                    }
                    mVideoView.start()
                    return
                }
            }
        }
    }

    /**
     * EventBus delivers this on a background thread, so it only logs; events arriving while not
     * resumed are dropped.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun reportClickTime(playEvent: VideoPlayTimeEvent) {
        if (isResumed.not()) {
            return
        }
        Analytics.logEvent(
            "k_video_play",
            mapOf(
                "playtime" to playEvent.playTime.toString()
            )
        )
    }

    /**
     * The flag stops repeated calls during one download; isAdded guards against adding the same
     * dialog twice to childFragmentManager.
     */
    fun showLoading() {
        if (isLoading) {
            return
        }
        isLoading = true
        if (loadingDialog.isAdded)
            return
        loadingDialog.showDialog(childFragmentManager)
    }

    /**
     * Removes the view only when its parent is a ConstraintLayout; with any other parent, or none,
     * it does nothing.
     */
    private fun View.detachFromParent() {
        (parent as? ConstraintLayout)?.removeView(this)
    }
}
