/*
 * Plays a vertically paged feed of videos for one category and lets the user apply the current
 * video as call show, as live wallpaper, or open a ringtone dialog. Call show applies to the whole
 * device or to one contact. initData wires the adapter, a paging layout manager and a
 * PageSnapHelper whose page callback posts onSelected; onSelected moves one shared HotVideoView
 * into the selected holder, starts it and queues preloads through VideoPreloadManager. Applying a
 * video passes through a reward or VIP gate, a permission check and, if the file is not on disk
 * yet, a download, before applyWallpaper acts and shows a success dialog. A preview mode entered
 * through PlayStateClickEvent is undone step by step by resetPreview, and the EventBus
 * registration lasts from initData to onDestroyView.
 */
package com.evdaro.colorcall.video.ring.ui.home.hot

import androidx.activity.result.contract.ActivityResultContracts

import kotlinx.coroutines.Dispatchers

import org.greenrobot.eventbus.EventBus

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.app.Activity
import android.view.View
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import androidx.activity.OnBackPressedCallback
import androidx.lifecycle.lifecycleScope
import com.ads.sdk.AdItemFactory
import com.ads.sdk.Analytics
import com.ads.sdk.AppScope
import com.ads.sdk.BaseVideoViewModel
import com.ads.sdk.ConnectivityUtils
import com.ads.sdk.DateUtils
import com.ads.sdk.FavoriteViewModel
import com.ads.sdk.FragmentHomeHotBinding
import com.ads.sdk.HotVideoView
import com.ads.sdk.MainViewModel
import com.ads.sdk.MediaSplitter
import com.ads.sdk.PageSnapHelper
import com.ads.sdk.PayManager
import com.ads.sdk.RecordStore
import com.ads.sdk.RingtoneUtils
import com.ads.sdk.UmengReporter
import com.ads.sdk.VideoListViewModel
import com.ads.sdk.VideoStateUtils
import com.ads.sdk.WallpaperStore
import com.ads.sdk.reportRewardEvent
import com.ads.sdk.showRewardDialog
import com.ads.sdk.viewBinding
import com.scwang.smart.refresh.footer.ClassicsFooter
import com.scwang.smart.refresh.header.ClassicsHeader
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import com.ads.sdk.Logger
import com.ads.sdk.PermissionManager
import com.ads.sdk.PlayStateClickEvent
import com.ads.sdk.PreviewModeEvent
import com.ads.sdk.AdPreloader
import com.ads.sdk.SettingsStore
import com.ads.sdk.ToastUtils
import com.ads.sdk.VideoDownloader
import com.ads.sdk.VideoPlayTimeEvent
import com.ads.sdk.VideoPreloadManager
import com.milavia.mango.video.view.ViewPagerLayoutManager
import com.evdaro.colorcall.video.rainbow.R
import com.evdaro.colorcall.video.ring.App
import com.evdaro.colorcall.video.ring.MainActivity
import com.evdaro.colorcall.video.ring.base.BaseFragment
import com.evdaro.colorcall.video.ring.bean.HadSetVideoRing
import com.evdaro.colorcall.video.ring.bean.LoadState
import com.evdaro.colorcall.video.ring.bean.RingContact
import com.evdaro.colorcall.video.ring.dialog.LoadingProgressDialog
import com.evdaro.colorcall.video.ring.dialog.RewardLoadingDialog
import com.evdaro.colorcall.video.ring.dialog.SettingVideoSuccessDialog
import com.evdaro.colorcall.video.ring.retrofit.entity.Category
import com.evdaro.colorcall.video.ring.retrofit.entity.VideoItem
import com.evdaro.colorcall.video.ring.ui.answer.FragmentAnswer
import com.evdaro.colorcall.video.ring.ui.permission.PermissionActivity
import com.evdaro.colorcall.video.ring.ui.webview.SetRingToneFragment
import com.evdaro.colorcall.wallpaper.VideoWallPaperService
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.io.File

/**
 * Reads the arguments "category" (required), "showTitle", "ringContact", "refreshEnabled", "isHot"
 * and "videoId", each lazily on first use.
 */
class VideoPlayFragment : BaseFragment(R.layout.fragment_home_hot) {

    /**
     * Animates the answer hand in preview: animatedValue runs from 0 to 1 and back forever and is
     * negated, so at the peak the hand is rotated -30 degrees and moved 50 px up.
     * userClickPlayState starts it, and resetPreview and onDestroyView cancel it; its listeners
     * touch binding, so it may only run while the view exists.
     */
    private var rotateAnimator = ValueAnimator.ofFloat(0f, 1f).setDuration(400).apply {
        repeatMode = ValueAnimator.REVERSE
        addUpdateListener {
            val value = -(it.animatedValue as Float)
            binding.preview.ivAnswerHand.rotation = 30 * value
            binding.preview.ivAnswerHand.translationY = value * 50
        }
        addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                // Runs on every start, so the answer button shows the style chosen by
                // SettingsStore.answerPos at the moment preview opens.
                binding.preview.ivAnswerButton.setImageResource(FragmentAnswer.answerResources[SettingsStore.answerPos].answerRes)
            }

            override fun onAnimationEnd(animation: Animator) {
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationRepeat(animation: Animator) {
            }
        })
        repeatCount = ValueAnimator.INFINITE
    }

    private val category by lazy {
        // A missing "category" throws IllegalStateException on first access, and initData accesses
        // it at once.
        arguments?.getParcelable<Category>("category") ?: error("Category not set")
    }

    private val showTitle by lazy {
        arguments?.getBoolean("showTitle", true) ?: true
    }

    /**
     * Falls back to RingContact.DEFAULT_CONTACT, and then applyWallpaper's isDefaultContact
     * branches set call show for the whole device instead of for one contact.
     */
    private val ringContact by lazy {
        arguments?.getParcelable<RingContact>("ringContact")
            ?: RingContact.DEFAULT_CONTACT
    }

    val refreshEnabled by lazy {
        arguments?.getBoolean("refreshEnabled", false) ?: false
    }

    val isHotMode by lazy {
        arguments?.getBoolean("isHot", false) ?: false
    }

    /**
     * True only on the home hot tab (no title and a non-local category); it gates analytics,
     * guides and bottom-nav toggling.
     */
    private val isHotHome by lazy {
        !showTitle && !category.isLocal
    }

    /**
     * Index of the "videoId" argument in the adapter list, or 0 without the argument. indexOfFirst
     * yields -1 for an absent id, which onInitComplete treats like 0 because it only scrolls for
     * values above 0.
     */
    private val initialPosition by lazy {
        val targetId = arguments?.getString("videoId") ?: return@lazy 0
        mAdapter.videos.indexOfFirst { it.itemId == targetId }
    }

    private val pageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
        // swipeUp is true when moving to a lower index; it is passed as the backward flag to
        // preloadAround and to the preload manager.
        private var swipeUp = false
        private var pageChanged = true

        override fun onPageScrollStateChanged(state: Int) {
            when (state) {
                ViewPager2.SCROLL_STATE_IDLE -> {
                    // Once the pager settles, the preload manager resumes around the current page.
                    // While settling (the else branch) it is paused, so preloading does not run
                    // during the scroll animation.
                    proxyCache!!.resumePreload(currentPosition, swipeUp)
                    // pageChanged is false when the settled page equals the page already selected,
                    // so no new neighbours are queued for an unchanged page.
                    if (pageChanged) {
                        preloadAround(currentPosition, swipeUp)
                    }
                }

                // preloadJob also holds onSelected's delayed set-ring hint, so a new drag cancels
                // that hint too.
                ViewPager2.SCROLL_STATE_DRAGGING -> preloadJob?.cancel()
                else -> {
                    proxyCache!!.pausePreload(currentPosition, swipeUp)
                    preloadJob?.cancel()
                }
            }
        }

        override fun onPageSelected(position: Int) {
            // currentPosition starts at -1, so selecting page 0 first counts as a change; only the
            // posted onSelected updates it.
            if (currentPosition == position) {
                pageChanged = false
                return
            }
            pageChanged = true
            // Computed before onSelected updates currentPosition; moving from page 4 to page 3
            // gives true.
            swipeUp = position < currentPosition
            // Posted so the RecyclerView has laid out the new page's child before onSelected
            // searches for its holder.
            binding.recyclerView.post { onSelected(position) }
            if (context != null) {
                if (isHotHome) Analytics.logEvent("k_he_hot_se", "v_he_hot_se")
            }
        }
    }

    private val binding by viewBinding { FragmentHomeHotBinding.bind(it.requireView()) }

    /**
     * userClickPlayState adds this callback and resetPreview removes it, so back closes the
     * preview only while the preview is open.
     */
    private val backPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            if (binding.preview.previewPanel.visibility == View.VISIBLE) resetPreview()
        }
    }

    /**
     * Fades the preview guide hand through alpha 0.5, 1, 0.5, 0 and 0.5 once per second, repeating
     * until stopGuideAnimation cancels it.
     */
    private val alphaAnimator by lazy {
        ObjectAnimator.ofFloat(
            binding.preview.guideHandPre,
            View.ALPHA,
            0.5f,
            1f,
            0.5f,
            0f,
            0.5f
        ).apply {
            duration = 1000
            repeatCount = ValueAnimator.INFINITE
        }
    }

    val loadingDialog by lazy {
        // Both cancel paths are off, so only the code closes the loading dialog.
        LoadingProgressDialog(true).apply {
            setCancelableOutside(false)
            setBackCancelable(false)
        }
    }

    /**
     * Result of the PermissionActivity that checkAndApplyCallShow starts. Only RESULT_OK with a
     * true "granted" extra resumes the call-show apply for pendingVideo; any other result drops it
     * without a message.
     */
    private val permissionLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            result.data?.let {
                if (it.getBooleanExtra("granted", false)) {
                    pendingVideo?.let { video -> applyWallpaper(video, SetType.TYPE_CALL_SHOW) }
                }
            }
        }
    }

    /**
     * Returns from the wallpaper setup started in applyWallpaper. Success is judged by whether
     * this app's package now owns the live wallpaper, not by the result code, and pendingItem
     * names the video to save and confirm.
     */
    val wallpaperLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        if (VideoWallPaperService.isWallpaperPackage(context, context?.packageName)) {
            pendingItem?.let { item ->
                WallpaperStore.saveWallpaperId(item.itemId)
                showWallpaperSuccess(item)
            }
        }
    }

    /**
     * Pending 3-second delay before the preview guide hand appears.
     */
    private var guideJob: Job? = null
    /**
     * Keeps the loading dialog from being shown twice during one download.
     */
    private var loadingShown = false
    private lateinit var mAdapter: VideoListAdapter
    /**
     * Set at the end of initData; the page callbacks, onSelected and preloadAround dereference it
     * with !!.
     */
    private var proxyCache: VideoPreloadManager? = null
    private var ringSetPending = false
    private var pendingVideo: VideoItem? = null
    private lateinit var viewModel: BaseVideoViewModel
    private var viewPlayer: HotVideoView? = null
    /**
     * The single player that onSelected moves from page to page, so at most one page holds it at a
     * time.
     */
    private lateinit var mVideoView: HotVideoView
    /**
     * Holder that hosts mVideoView, or null if onSelected found no holder for the selected
     * position.
     */
    private var currentHolder: VideoListAdapter.VideoViewHolder? = null
    private var scrollHelper: PageSnapHelper? = null
    /**
     * Readable from outside but assigned only here: the delayed set-ring hint job launched by
     * onSelected.
     */
    var preloadJob: Job? = null
        private set
    private lateinit var mMainViewModel: MainViewModel
    /**
     * Adapter position of the selected page; -1 until the first onSelected.
     */
    private var currentPosition = -1

    val categoryId: String
        get() = category.categoryId

    enum class SetType { TYPE_CALL_SHOW, TYPE_WALL_PAPER }

    /**
     * Registers with EventBus (undone in onDestroyView) and builds the adapter, player, layout and
     * refresh setup. It then observes the view model, whose INIT state triggers the first load.
     */
    override fun initData() {
        EventBus.getDefault().register(this)
        mMainViewModel = getActivityViewModel(MainViewModel::class.java)
        mMainViewModel.showGuideEvent.observe(viewLifecycleOwner) { show ->
            if (show && isAdded) {
                showGuideIfEligible()
            }
        }

        // Favorites use a FavoriteViewModel and hot mode a VideoListViewModel, both named by
        // categoryId through this fragment. Other categories take a VideoListViewModel from
        // App.application under the same id, outside this fragment's own scope.
        viewModel = if (category.isLocal) {
            getNamedViewModel(categoryId, FavoriteViewModel::class.java)
        } else if (isHotMode) {
            getNamedViewModel(categoryId, VideoListViewModel::class.java)
        } else {
            App.application.getViewModel(categoryId, VideoListViewModel::class.java)
        }
        binding.ivBack.setOnClickListener {
            if (requireActivity() is VideoPlayActivity) {
                requireActivity().finish()
            }
        }
        binding.repairStub.setOnInflateListener { _, view ->
            view.setOnClickListener {
                Analytics.logEvent("per_ky", "per_rr", "n_ck_home_repair_pn")
                PermissionActivity.startFromRepair(this)
            }
        }
        binding.ivBack.visibility = if (showTitle) View.VISIBLE else View.GONE
        val ctx = requireContext()
        // Each listener uses only its second argument, the tapped item.
        mAdapter = VideoListAdapter(ctx, requireActivity(), isHotHome, ringContact).apply {
            ringSetListener = { _, item, _ ->
                if (isHotHome) {
                    UmengReporter.sendReport("n_ck_home_ldx")
                }
                if (isHotHome) Analytics.logEvent("k_he_hot_ck", "k_he_hot_cal_s")
                if (VideoStateUtils.isRingSetFor(item, ringContact)) {
                    ToastUtils.show(R.string.title_setting_call_show_success, Toast.LENGTH_SHORT)
                } else {
                    applyVideoRing(item) //通话视频
                }
            }
            // The ringtone dialog opens only with a network connection; without one, a long toast
            // is shown instead.
            ringToneListener = { _, item, _ ->
                if (isHotHome) Analytics.logEvent("k_he_hot_ck", "k_he_hot_vo_ca_r")
                if (ConnectivityUtils.isNetworkAvailable(requireContext())) {
                    SetRingToneFragment().apply {
                        arguments = SetRingToneFragment.newArguments(item.itemId)
                    }.show(childFragmentManager, "dialog")
                } else {
                    ToastUtils.show(R.string.toast_no_network, Toast.LENGTH_LONG)
                }
            }
            wallpaperListener = { _, item, _ ->
                if (isHotHome) {
                    UmengReporter.sendReport("n_ck_home_wallpaper")
                }
                if (isHotHome) Analytics.logEvent("k_he_hot_ck", "k_he_hot_wl_pr")
                if (VideoStateUtils.isWallpaperSet(item)) {
                    ToastUtils.show(R.string.title_setting_wallpaper_success, Toast.LENGTH_SHORT)
                } else {
                    AdPreloader.preload(requireActivity())
                    // A HadSetVideoRing record for this item and the wallpaper type skips the
                    // reward dialog and applies the wallpaper directly.
                    if (RecordStore.isSet(HadSetVideoRing(item.itemId, HadSetVideoRing.wallpaper))) {
                        applyWallpaperOf(item)
                    } else {
                        this@VideoPlayFragment.activity?.let { act ->
                            ringSetPending = false
                            // afterReward applies the wallpaper and records the unlock, so the
                            // next tap skips the dialog; setting applies it without recording.
                            showRewardDialog(act, RewardLoadingDialog.AdType.WALLPAPER,
                                afterReward = {
                                    ringSetPending = true
                                    applyWallpaperOf(item)
                                    RecordStore.record(HadSetVideoRing(item.itemId, HadSetVideoRing.wallpaper))
                                },
                                setting = {
                                    applyWallpaperOf(item)
                                })
                        }
                    }
                }
            }
            // No dialog is shown when the feed already is the favorites category.
            favoriteListener = { _, _, _ ->
                if (category != Category.getFavoriteCategory()) {
                    AddFavoriteSuccessDialog().show(childFragmentManager, "video_favorite")
                    Analytics.logEvent("fv_sc", "fv_video", "n_fe_vo_ss")
                }
            }
        }
        viewPlayer =
            HotVideoView(requireContext()).also {
                mVideoView = it
            }
        binding.recyclerView.apply {
            // ViewPagerLayoutManager reports the first layout through onInitComplete, which makes
            // the first selection; PageSnapHelper reports later page changes to
            // pageChangeCallback.
            layoutManager = createLayoutManager()
            adapter = mAdapter
            scrollHelper = PageSnapHelper(this)
            scrollHelper?.registerOnPageChangeCallback(pageChangeCallback)
        }
        binding.refreshLayout.apply {
            setEnableRefresh(refreshEnabled)
            if (refreshEnabled) {
                setRefreshHeader(ClassicsHeader(ctx))
                setOnRefreshListener {
                    viewModel.loadVideos(category, true)
                }
            }
            setEnableLoadMore(true)
            setRefreshFooter(ClassicsFooter(ctx))
            setEnableAutoLoadMore(false)
            setEnableOverScrollDrag(false)
            // Load-more is manual because auto-load is off; onSelected's loadMoreIfNeeded also
            // requests the next page near the end.
            setOnLoadMoreListener { viewModel.loadVideos(category, false) }
        }
        // For the favorites category the list is taken only while the adapter is empty, so later
        // emissions do not replace a list already shown.
        viewModel.getAdLiveData().observe(viewLifecycleOwner) { list ->
            if (!(category == Category.getFavoriteCategory() && mAdapter.itemCount != 0)) {
                mAdapter.updateData(list)
            }
        }

        viewModel.getStateLiveData().observe(viewLifecycleOwner) { state ->
            when (state) {
                // INIT means nothing was requested yet, so the first page is loaded with the same
                // flag as pull-to-refresh.
                LoadState.INIT -> {
                    viewModel.loadVideos(category, true)
                }

                LoadState.LOADING -> {
                    binding.loadingView.visibility = View.VISIBLE
                    setErrorVisible(false)
                }

                else -> {
                    binding.refreshLayout.finishRefresh()
                    binding.refreshLayout.finishLoadMore()
                    binding.loadingView.visibility = View.GONE
                    // Every finished state ends both refresh animations. The error view shows only
                    // when nothing at all is loaded, so a failed load-more keeps the list on
                    // screen.
                    setErrorVisible(mAdapter.itemCount == 0)
                }
            }
        }

        // A null value counts as no more pages.
        viewModel.getHasMoreLiveData().observe(viewLifecycleOwner) { enabled ->
            binding.refreshLayout.setEnableLoadMore(enabled == true)
        }

        binding.errorStub.setOnInflateListener { _, view ->
            view.setOnClickListener {
                binding.errorStub.visibility = View.GONE
                viewModel.loadVideos(category, true)
            }
        }
        binding.preview.root.setOnClickListener {
            resetPreview()
        }
        binding.preview.btnSetCallShow.setOnClickListener {
            // Only a true from the VIP check proceeds, and it applies the selected page.
            PayManager.requireVip(requireContext(), "setting_call_show_preview") {
                if (it) applyVideoRing(mAdapter.getVideoItem(currentPosition))
            }
        }
        proxyCache = VideoPreloadManager.getInstance(ctx)
    }

    private fun showWallpaperSuccess(item: VideoItem) {
        // After wallpaper success, this dialog offers call show next. It is compact when the video
        // is already this contact's call show, and its button goes through the VIP check to
        // checkAndApplyCallShow.
        SettingVideoSuccessDialog("t_wr").apply {
            setTitle(App.application.getString(R.string.title_setting_wallpaper_success))
            setTips(App.application.getString(R.string.title_setting_call_show_tips))
            setButtonText(App.application.getString(R.string.button_setting_callshow))
            setCompactMode(VideoStateUtils.isRingSetFor(item, ringContact))
            setOnActionListener {
                dismissDialog()
                PayManager.requireVip(requireContext(), "setting_call_show_wp_suc") {
                    if (it) checkAndApplyCallShow(item)
                }
            }
            showDialog(this@VideoPlayFragment.childFragmentManager)
        }

        reportRewardEvent("k_sg_ss_s", "t_wr")
    }

    private fun showCallShowSuccess(item: VideoItem) {
        // Daily counter of call-show sets. If the stored day is today it grows by one (a stored 2
        // becomes 3); otherwise it restarts at 0. Today's time is stored either way.
        val millis = System.currentTimeMillis()
        val count = if (DateUtils.isSameDay(millis, SettingsStore.getVideoCurDayTime())) {
            SettingsStore.getVideoCount() + 1
        } else {
            0
        }
        SettingsStore.setVideoCount(count)
        SettingsStore.setVideoCurDayTime(System.currentTimeMillis())

        resetPreview()
        // The dialog appears only while the fragment is resumed; the counter, guide flag and event
        // are recorded regardless.
        if (isResumed) {
            SettingVideoSuccessDialog("t_vo").apply {
                    if (ringContact.isDefaultContact) {
                    setTitle(App.application.getString(R.string.title_setting_call_show_success))
                    setTips(App.application.getString(R.string.title_setting_wallpaper_tips))
                    setButtonText(App.application.getString(R.string.wallpaper_description))
                } else {
                    setTitle(App.application.getString(R.string.title_setting_vip_call_show_success))
                    setTips(App.application.getString(R.string.title_setting_wallpaper_vip_tips))
                    setButtonText(App.application.getString(R.string.title_setting_vip_ring_success_tips))
                }
                setCompactMode(VideoStateUtils.isWallpaperSet(item))
                setOnActionListener {
                    dismissDialog()
                    // For a contact the button only closes the dialog ("got it").
                    if (ringContact.isDefaultContact) applyWallpaperOf(item)
                }
                showDialog(this@VideoPlayFragment.childFragmentManager)
            }
        }

        // Marks the set-ring guide as done, so neither showSetRingGuideOnce nor the preview guide
        // hand appears after a successful set.
        SettingsStore.isVideoRingGuide = true
        reportRewardEvent("k_sg_ss_s", "t_vo")
    }

    /**
     * Runs posted after a page change or from onInitComplete. It releases the player and the old
     * holder's guide, then searches only the attached children for the holder bound to position;
     * if no attached child matches, nothing plays.
     */
    private fun onSelected(position: Int) {
        currentPosition = position
        val childCount = binding.recyclerView.childCount
        // With no laid-out children the position is still recorded, but nothing plays and no more
        // data is requested.
        if (childCount <= 0) return
        mVideoView.release()
        currentHolder?.stopGuide()
        currentHolder = null
        for (i in 0 until childCount) {
            val child = binding.recyclerView.getChildAt(i)
            val holder = binding.recyclerView.getChildViewHolder(child)
            if (holder is VideoListAdapter.VideoViewHolder && holder.bindingAdapterPosition == position) {
                if (isHotHome) Analytics.logEvent("k_hot_video_play", "play")
                Analytics.logEvent("k_video_play", "play")
                currentHolder = holder
                val item = mAdapter.getVideoItem(position)
                removeFromParent(mVideoView)
                val playUrl = proxyCache!!.getPlayUrl(item.url)
                mVideoView.setUrl(playUrl)
                mVideoView.setPlayStateListener(holder.playerStateListener)
                // Index 0 puts the player below the holder's other views, so the overlay controls
                // stay on top.
                holder.container.addView(mVideoView, 0)
                holder.showGuide(position, lifecycleScope)
                // The set-ring guide is offered only on the second page, and showSetRingGuideOnce
                // shows it at most once.
                if (position == 1) {
                    showSetRingGuideOnce(holder)
                }
                mVideoView.start()
                if (isHotHome) {
                    Analytics.logEvent("home_v_ky", "home_v_ve", "n_home_vo_sw")
                }
                break
            }
        }
        // Local lists neither request more pages nor show the delayed hint.
        if (!category.isLocal) {
            loadMoreIfNeeded(position)
            if (currentHolder != null) {
                // One second after selection the hint appears only if the list is idle; a drag
                // cancels this job first through the page callback.
                preloadJob = viewLifecycleOwner.lifecycleScope.launch {
                    delay(1000)
                    if (binding.recyclerView.scrollState == RecyclerView.SCROLL_STATE_IDLE) {
                        currentHolder?.showSetRingHint()
                    }
                }
            }
        }
    }

    /**
     * The flag is set before showing, so the guide appears at most once while the flag stays set;
     * hosts other than MainActivity never show it.
     */
    fun showSetRingGuideOnce(holder: VideoListAdapter.VideoViewHolder) {
        val a = requireActivity()
        if (!SettingsStore.isVideoRingGuide && a is MainActivity) {
            SettingsStore.isVideoRingGuide = true
            a.showSetVideoRingGuide(holder.setRingView)
        }
    }

    fun createLayoutManager() =
        ViewPagerLayoutManager(requireContext(), RecyclerView.VERTICAL).apply {
            setOnViewPagerListener(object : ViewPagerLayoutManager.OnViewPagerListener {
                override fun onInitComplete() {
                    // Scrolling and selection wait 30 ms for the first layout; -1 (id not found)
                    // and 0 take the else branch.
                    if (initialPosition > 0) {
                        binding.recyclerView.postDelayed({
                            binding.recyclerView.scrollToPosition(initialPosition)
                            onSelected(initialPosition)
                        }, 30)
                    } else {
                        onSelected(0)

                        // A guide request that arrived before the first selection is handled here
                        // and reset to false, so it is not shown twice.
                        if (mMainViewModel.showGuideEvent.value == true) {
                            mMainViewModel.showGuideEvent.value = false
                            showGuideIfEligible()
                        }
                        // Only this branch preloads at start; the delayed branch relies on the
                        // page callback for later preloads.
                        preloadAround(0, false)
                    }
                }
            })
        }

    // Preloads the five videos after the current one in the scroll direction
    private fun preloadAround(position: Int, backward: Boolean) {
        // Position 3 forward queues 4 to 8. Backward it covers 2 down to -2, where the
        // out-of-range -1 and -2 are skipped, as are ad placeholders sharing
        // AdItemFactory.create()'s itemId. With no list yet, nothing is queued.
        val videos = viewModel.getAdLiveData().value ?: return
        val step = if (backward) -1 else 1
        val endPoint = position + step * 5
        var index = position + step
        while (if (backward) index >= endPoint else index <= endPoint) {
            if (index in videos.indices && videos[index].itemId != AdItemFactory.create().itemId) {
                proxyCache!!.addPreloadTask(videos[index].url, index)
            }
            index += step
        }
    }

    /**
     * Only a ConstraintLayout parent is detached; any other parent keeps the view.
     */
    fun removeFromParent(view: View) {
        (view.parent as? ConstraintLayout)?.removeView(view)
    }

    fun stopGuideAnimation() {
        binding.preview.guideHandPre.visibility = View.GONE
        alphaAnimator.cancel()
        guideJob?.cancel()
    }

    /**
     * Entry point for call show: preloads an ad, then skips the reward dialog when a
     * HadSetVideoRing record for this item and the video type exists. afterReward records that
     * record, so later sets go straight through; setting applies without recording.
     */
    fun applyVideoRing(data: VideoItem) {
        AdPreloader.preload(requireActivity())
        if (RecordStore.isSet(HadSetVideoRing(data.itemId, HadSetVideoRing.video))) {
            checkAndApplyCallShow(data)
        } else {
            activity?.let { act ->
                ringSetPending = false
                showRewardDialog(act, RewardLoadingDialog.AdType.VIDEO,
                    afterReward = {
                        ringSetPending = true
                        checkAndApplyCallShow(data)// 设置通话视频
                        RecordStore.record(HadSetVideoRing(data.itemId, HadSetVideoRing.video))
                    },
                    setting = {
                        checkAndApplyCallShow(data) // 设置通话视频
                    }
                )
            }
        }
    }

    /**
     * Stores the video for one contact. Split audio, when produced, becomes the contact's ring and
     * resets ringSet to 0; if splitting returns null, the previous ringPath stays and is what gets
     * inserted as the contact's ringtone file.
     */
    private fun saveVideoRing(videoId: String, videoPath: String) {
        ringContact.videoRingPath = videoPath
        ringContact.videoRingId = videoId
        MediaSplitter.splitMedia(videoPath, "audio")?.let { ring ->
            ringContact.ringPath = ring
            ringContact.ringSet = 0
        }
        ringContact.store()
        RingtoneUtils.notifyRingtoneChanged(to = videoId, contactId = ringContact.contactId)
        RingtoneUtils.insertContactRingtoneFile(App.application, File(ringContact.ringPath.orEmpty()), ringContact.contactId)
        Analytics.logEvent("ece_st", "ece_ldx_set_ss", "n_ece_ldx_set_ss")
    }

    /**
     * Acts at once if the local copy from VideoDownloader.getLocalPath exists; otherwise it
     * downloads first and repeats the same branches on the UI thread. Call show goes device-wide
     * for the default contact (with item.onlyRecent on IO) or through saveVideoRing for one
     * contact. Wallpaper stores pendingItem, then hands the path to VideoWallPaperService.
     */
    fun applyWallpaper(item: VideoItem, type: SetType) {
        val context = requireContext()
        val url = item.url
        val itemId = item.itemId
        val path = VideoDownloader.getLocalPath(context, url)
        val file = File(path)
        if (file.exists()) {
            when (type) {
                SetType.TYPE_CALL_SHOW -> {
                    if (ringContact.isDefaultContact) {
                        RingtoneUtils.setCurrentRingtone(itemId, path) //设置通话视频和ring
                        showCallShowSuccess(item) //通话视频提示
                        AppScope.scope.launch(Dispatchers.IO) {
                            item.onlyRecent()
                        }
                    } else {
                        showCallShowSuccess(item)
                        saveVideoRing(itemId, path)
                    }
                }

                SetType.TYPE_WALL_PAPER -> {
                    // pendingItem lives in the companion, so wallpaperLauncher can find the item
                    // when the wallpaper screen returns.
                    pendingItem = item
                    // If this app's live wallpaper is already active, the id is saved now and
                    // success is shown below without waiting for wallpaperLauncher.
                    if (VideoWallPaperService.isLiveWallpaperActive(context)) {
                        WallpaperStore.saveWallpaperId(item.itemId)
                    }
                    VideoWallPaperService.setWallpaper(requireContext(), path, true, wallpaperLauncher)

                    activity?.runOnUiThread {
                        if (VideoWallPaperService.isLiveWallpaperActive(context)) {
                            showWallpaperSuccess(item)
                        }
                        // dismissLoadingDialog dismisses only an added dialog, so without an
                        // earlier showLoading it just clears the flag.
                        dismissLoadingDialog()
                    }
                }
            }
        } else {
            ToastUtils.show(getString(R.string.video_download_start_tip))
            showLoading()
            // Both callbacks switch to the UI thread through runOnUiThread; once the fragment has
            // no activity, the result is dropped.
            VideoDownloader.download(url, path, { _ ->
                activity?.runOnUiThread {
                    dismissLoadingDialog()
                    when (type) {
                        SetType.TYPE_CALL_SHOW -> {
                            if (ringContact.isDefaultContact) {
                                RingtoneUtils.setCurrentRingtone(itemId, path) //设置通话视频和ring
                                showCallShowSuccess(item) //通话视频提示
                                AppScope.scope.launch(Dispatchers.IO) {
                                    item.onlyRecent()
                                }
                            } else {
                                showCallShowSuccess(item)
                                saveVideoRing(itemId, path)
                            }
                        }

                        SetType.TYPE_WALL_PAPER -> {
                            pendingItem = item
                            if (VideoWallPaperService.isLiveWallpaperActive(context)) {
                                WallpaperStore.saveWallpaperId(item.itemId)
                            }
                            VideoWallPaperService.setWallpaper(
                                requireContext(),
                                path,
                                true,
                                wallpaperLauncher
                            )
                            if (VideoWallPaperService.isLiveWallpaperActive(context)) {
                                showWallpaperSuccess(item)
                            }
                        }
                    }
                }
            }) { _ ->
                activity?.runOnUiThread {
                    dismissLoadingDialog()
                    ToastUtils.show(R.string.video_download_error_tip, Toast.LENGTH_SHORT)
                }
            }
        }
    }

    /**
     * loadingShown guards repeat calls during a download, and the isAdded check keeps the same
     * dialog fragment from being added twice.
     */
    fun showLoading() {
        if (loadingShown) return
        loadingShown = true
        if (!loadingDialog.isAdded) {
            loadingDialog.showDialog(childFragmentManager)
        }
    }

    private fun dismissLoadingDialog() {
        if (loadingDialog.isAdded) loadingDialog.dismissDialog()
        loadingShown = false
    }

    fun startGuideAnimation() {
        stopGuideAnimation()
        // The guide hand appears after 3000 ms; stopGuideAnimation first cancels any earlier pending
        // job and animation.
        guideJob = lifecycleScope.launch {
            delay(3000)
            binding.preview.guideHandPre.visibility = View.VISIBLE
            alphaAnimator.start()
        }
    }

    /**
     * Call show requires every entry in PermissionManager.permissionItems to be granted. With any
     * missing, the item is parked in pendingVideo and permissionLauncher resumes it.
     */
    private fun checkAndApplyCallShow(item: VideoItem) {
        val missing = PermissionManager.permissionItems.filter { !it.isGranted }
        if (missing.isEmpty()) {
            applyWallpaper(item, SetType.TYPE_CALL_SHOW)
        } else {
            pendingVideo = item
            PermissionActivity.launchCallShow(requireContext(), permissionLauncher)
        }
    }

    private fun applyWallpaperOf(item: VideoItem) {
        applyWallpaper(item, SetType.TYPE_WALL_PAPER)
    }

    /**
     * The guide needs four things: it is due per SettingsStore, this is the hot home tab, the host
     * is MainActivity, and a current holder exists. Without a holder, nothing is shown or
     * recorded.
     */
    fun showGuideIfEligible() {
        val activity = requireActivity()
        val isMain = activity is MainActivity
        Logger.d("fromAnswerShowGuid", "fromAnswerShowGuid mIsHotHome $isHotHome activity is MainActivity $isMain")
        if (SettingsStore.isVideoRingGuideDue() && isHotHome && isMain) {
            currentHolder?.let { holder ->
                SettingsStore.isVideoRingGuide = true
                SettingsStore.setShowVideoRingGuideTime(System.currentTimeMillis())
                (activity as MainActivity).showSetVideoRingGuide(holder.setRingView)
            }
        }
    }

    /**
     * Requests the next page within five items of the end: with 20 videos, positions 15 to 19
     * trigger it, once per selection.
     */
    fun loadMoreIfNeeded(position: Int) {
        if (position >= mAdapter.videos.size - 5) {
            viewModel.loadVideos(category, false)
        }
    }

    private fun setErrorVisible(visible: Boolean) {
        binding.errorStub.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * BACKGROUND mode delivers the event off the main thread; isResumed limits reporting to the
     * visible fragment.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun reportClickTime(playEvent: VideoPlayTimeEvent) {
        if (isResumed) {
            Analytics.logEvent("k_video_play", mapOf("playtime" to (playEvent.playTime.toString())))
        }
    }

    /**
     * Reports play time if still playing: the milliseconds since mWhenStartPlay divided by 1000,
     * so 12000 ms reports 12. It then unregisters EventBus, detaches and releases the player,
     * clears preload tasks and stops both animators.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        if (mVideoView.isPlaying()) {
            Analytics.logEvent("k_video_play",
                mapOf("playtime" to ((System.currentTimeMillis() - mVideoView.mWhenStartPlay).div(
                    1000
                ).toString()))
            )
        }
        EventBus.getDefault().unregister(this)
        mAdapter.release()
        removeFromParent(mVideoView)
        mVideoView.setPlayStateListener(null)
        mVideoView.release()
        viewPlayer = null
        proxyCache?.removeAllPreloadTask()
        alphaAnimator.cancel()
        rotateAnimator.cancel()
    }

    /**
     * The shared player follows the fragment: paused on pause, resumed on resume.
     */
    override fun onPause() {
        super.onPause()
        mVideoView.pause()
    }

    override fun onResume() {
        super.onResume()
        mVideoView.resume()

        if (context != null) {
            if (isHotHome) Analytics.logEvent("k_he_hot", "he_hot_s")
        }
        // The repair bar exists only in no-title mode; it shows when permissions are missing, and
        // its state is logged as "1" or "0".
        if (!showTitle) {
            if (PermissionManager.hasMissingPermissions()) {
                Analytics.logEvent("k_repair_bar_st", "1")
                binding.repairStub.visibility = View.VISIBLE
            } else {
                Analytics.logEvent("k_repair_bar_st", "0")
                binding.repairStub.visibility = View.GONE
            }
        }
    }

    /**
     * Reverses userClickPlayState: removes the back callback, stops animations, hides the panel
     * and re-allows preview. It also restores the bottom nav, the holder's controls and the back
     * button or repair bar, and posts PreviewModeEvent(false).
     */
    fun resetPreview() {
        backPressedCallback.remove()
        rotateAnimator.cancel()
        stopGuideAnimation()
        binding.preview.previewPanel.visibility = View.GONE
        viewModel.setCanEnterPreview(true)

        if (isHotHome) {
            mMainViewModel.bottomNavVisible.value = true
        }
        // Reset the current holder's UI
        (binding.recyclerView.findViewHolderForAdapterPosition(currentPosition) as? VideoListAdapter.VideoViewHolder)?.showControls()

        if (showTitle) {
            binding.ivBack.visibility = View.VISIBLE
        }

        if (!showTitle) {
            if (PermissionManager.hasMissingPermissions()) {
                binding.repairStub.visibility = View.VISIBLE
            }
            EventBus.getDefault().post(PreviewModeEvent(false))
        }
    }

    /**
     * Enters preview only when the view model allows it and this fragment is resumed;
     * setCanEnterPreview(false) blocks a second entry until resetPreview.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun userClickPlayState(state: PlayStateClickEvent) {
        val holder = binding.recyclerView.findViewHolderForAdapterPosition(currentPosition)
        if (viewModel.canEnterPreview() && isResumed) {
            binding.preview.previewPanel.visibility = View.VISIBLE

            // Rotate the hand around its top-left corner
            binding.preview.ivAnswerHand.pivotX = 0f
            binding.preview.ivAnswerHand.pivotY = 0f
            rotateAnimator.start()

            viewModel.setCanEnterPreview(false)

            // Registered with viewLifecycleOwner, so the callback is also dropped when the view is
            // destroyed.
            requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, backPressedCallback)
            (holder as? VideoListAdapter.VideoViewHolder)?.hideControls()

            if (isHotHome) {
                mMainViewModel.bottomNavVisible.value = false
            }

            val videoItem = mAdapter.getVideoItem(currentPosition)
            // The set button is hidden when the video is already applied; the guide hand runs only
            // while the guide flag is unset.
            if (VideoStateUtils.isRingSetFor(videoItem, ringContact)) {
                binding.preview.btnSetCallShow.visibility = View.GONE
                binding.preview.guideHandPre.visibility = View.GONE
            } else {
                binding.preview.btnSetCallShow.visibility = View.VISIBLE
                if (!SettingsStore.isVideoRingGuide) startGuideAnimation() else binding.preview.guideHandPre.visibility = View.GONE
            }
            // Titled screens hide their own back button; the home tab instead posts
            // PreviewModeEvent(true).
            if (showTitle) binding.ivBack.visibility = View.GONE
            else EventBus.getDefault().post(PreviewModeEvent(true))

            binding.repairStub.visibility = View.GONE
        }
    }

    /**
     * pendingItem is shared by all instances. applyWallpaper and setCurrentItem write it, and
     * wallpaperLauncher reads it.
     */
    companion object {
        private var pendingItem: VideoItem? = null

        fun setCurrentItem(item: VideoItem?) {
            pendingItem = item
        }
    }
}
