/*
 * Hosts the app's main screen: a bottom tab bar whose tabs switch pages in a ViewPager2 and a
 * layer of screen-level behaviour around it. The tabIds array, fixed at construction, decides
 * which tabs are shown, the page order and which Fragment each page holds. Tab clicks, the boost
 * intent and the back key all go through MainViewModel.navigateToTab. The observer of
 * selectedTabId then moves the pager, marks the selected tab and updates the tiny-video and
 * xiao-man icons. Resume, pause and new-intent callbacks share the fromNewIntent, pendingSplash
 * and fromRecents flags to decide whether SplashActivity is shown again on returning to the
 * screen.
 */
package com.evdaro.colorcall.video.ring

import androidx.core.content.ContextCompat

import androidx.lifecycle.ViewModelLazy

import android.content.Intent
import android.graphics.Color
import android.graphics.Path
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.airbnb.lottie.LottieDrawable
import com.bumptech.glide.Glide
import com.ads.sdk.AdInitializer
import com.ads.sdk.AdPosition
import com.ads.sdk.Analytics
import com.ads.sdk.AppEvent
import androidx.activity.OnBackPressedCallback
import com.ads.sdk.BaseActivity
import com.ads.sdk.CloseSystemDialogReceiver
import org.greenrobot.eventbus.EventBus
import com.ads.sdk.MainBinding
import com.ads.sdk.MainViewModel
import com.ads.sdk.PathClipDrawable
import com.ads.sdk.PayManager
import com.ads.sdk.PermissionManager
import com.ads.sdk.SettingsStore
import com.ads.sdk.StatusBarHelper
import com.ads.sdk.UmengReporter
import com.ads.sdk.XManager
import com.`milavia`.report.sdk.FunReportSdk
import com.evdaro.colorcall.video.rainbow.R
import com.evdaro.colorcall.video.ring.dialog.ExitDialog
import com.evdaro.colorcall.video.ring.ui.HorizontalTinyVideoFragment
import com.evdaro.colorcall.video.ring.ui.MyCampaignFragment
import com.evdaro.colorcall.video.ring.ui.home.HomeFragment
import com.evdaro.colorcall.video.ring.ui.home.wallpager.WallPagerFragment
import com.evdaro.colorcall.video.ring.ui.mine.MineFragment
import com.evdaro.colorcall.video.ring.ui.ring.RingFragment
import com.evdaro.colorcall.video.ring.ui.splash.SplashActivity
import com.evdaro.colorcall.video.ring.utils.RingPlayer
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Implements ExitDialog.ExitListener, so the exit dialog shown on back from the home tab can
 * either close this activity or jump to the xiao-man tab.
 */
class MainActivity : BaseActivity(), ExitDialog.ExitListener {

    override fun onRefuse() {
        finish()
    }

    companion object {
        /**
         * Set in onCreate and cleared in onDestroy; because it sits in the companion object, it is
         * shared across instances and is not tied to one activity.
         */
        private var active: Boolean = false

        fun isMainActive(): Boolean {
            return active
        }
    }

    private lateinit var binding: MainBinding
    /**
     * Builds the activity-scoped MainViewModel from this activity's own ViewModelStore and default
     * factory, so the same instance survives configuration changes.
     */
    private val viewModel: MainViewModel by ViewModelLazy(
        MainViewModel::class,
        { viewModelStore },
        { defaultViewModelProviderFactory }
    )
    /**
     * Read lazily because resources are not available until the activity is attached; when false,
     * the home-key receiver and the splash redirect are skipped entirely.
     */
    private val outSplashEnabled by lazy { resources.getBoolean(R.bool.func_home_out_splash) }
    private var resumed = false
    private var tinyVideoEnabled = false
    private val adEnabled by lazy { XManager.isReportEnabled() }

    /**
     * Evaluated once while the instance is being constructed, so adEnabled's lazy XManager check
     * runs at that point. The array's order is the ViewPager page order, and any tab id not in it
     * is hidden in initMainLayout.
     */
    private val tabIds: Array<Int> =
        when {
            adEnabled && tinyVideoEnabled -> arrayOf(
                R.id.tab_home,
                R.id.tab_tiny_video,
                R.id.tab_xiao_man,
                R.id.tab_mine
            )

            adEnabled && !tinyVideoEnabled -> arrayOf(R.id.tab_home, R.id.tab_xiao_man, R.id.tab_mine)
            !adEnabled && tinyVideoEnabled -> arrayOf(
                R.id.tab_home,
                R.id.tab_tiny_video,
                R.id.tab_mine
            )

            else -> arrayOf(R.id.tab_home, R.id.tab_mine)
        }
    private var fromNewIntent = false
    /**
     * Set by homeKeyReceiver while the activity is resumed, then read and cleared by
     * handleSplashRedirect on the next onResume.
     */
    private var pendingSplash = false
    /**
     * Null until the first handleSplashRedirect; until then, isLaunchedFromRecents falls back to
     * the launch intent's flags.
     */
    private var fromRecents: Boolean? = null

    private val homeKeyReceiver = CloseSystemDialogReceiver { pendingSplash = true }
    private var tabIconWidth = 0
    private var tinyVideoActive = false

    /**
     * Restores every icon to its normal size, then scales the tapped tab's first child by 1.2. For
     * example, a 40 px icon becomes 48 px, and the xiao-man tab uses its own xiao_man_height
     * dimension as the base. The function is called after the resize, so navigation always sees
     * the new selection.
     */
    private fun selectTab(v: View, function: () -> Unit) {
        resetTabIcons()
        // enlarge the icon of the selected tab
        (v as ViewGroup).getChildAt(0).let {
            val size = if (v === binding.tabXiaoMan) {
                resources.getDimensionPixelSize(R.dimen.xiao_man_height)
            } else {
                tabIconWidth
            }
            val toScale = (size * 1.2).toInt()
            setViewSize(it, toScale, toScale)
        }
        function()
    }

    private var initialized: Boolean = true
    /**
     * Handles only intents whose action is the package name plus ".BOOST_MAIN". The target tab
     * comes from the "currentPosition" extra and defaults to the tiny-video id. Ids not present in
     * tabIds are dropped. The tiny-video case navigates without selectTab, so its icon is not
     * enlarged, and any id without a branch, such as the xiao-man tab, is ignored.
     */
    private fun handleBoostIntent(intent: Intent) {
        val action = intent.action
        if (action == "${packageName}.BOOST_MAIN") {
            val position = intent.getIntExtra("currentPosition", R.id.tab_tiny_video)
            if (!tabIds.contains(position)) return
            val tabBar: LinearLayout
            val block: () -> Unit
            when (position) {
                R.id.tab_home -> {
                    tabBar = binding.tabHome
                    block = { viewModel.navigateToTab(R.id.tab_home) }
                }

                R.id.tab_ring -> {
                    tabBar = binding.tabRing
                    block = { viewModel.navigateToTab(R.id.tab_ring) }
                }

                R.id.tab_tiny_video -> {
                    viewModel.navigateToTab(R.id.tab_tiny_video)
                    return
                }

                R.id.wallpaper_tab -> {
                    tabBar = binding.wallpaperTab
                    block = { viewModel.navigateToTab(R.id.wallpaper_tab) }
                }

                R.id.tab_mine -> {
                    tabBar = binding.tabMine
                    block = { viewModel.navigateToTab(R.id.tab_mine) }
                }

                else -> return
            }
            selectTab(tabBar, block)
        }
    }

    private fun initViews() {
        initMainLayout()
    }

    private fun initMainLayout() {
        // Must run before anything touches binding; onDestroy checks isInitialized for the case
        // where it never ran.
        binding = MainBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Cached because both selectTab and resetTabIcons compare and set icon sizes against this
        // value.
        tabIconWidth = resources.getDimensionPixelSize(R.dimen.main_tab_icon_width)

        binding.tabHome.let {
            if (tabIds.contains(R.id.tab_home)) {
                it.isVisible = true
                it.setOnClickListener {
                    selectTab(it) { viewModel.navigateToTab(R.id.tab_home) }
                    Analytics.logEvent("k_tab_c", "tab_c_m")
                }
            } else it.isVisible = false
        }

        binding.wallpaperTab.let {
            if (tabIds.contains(R.id.wallpaper_tab)) {
                it.isVisible = true
                it.setOnClickListener {
                    selectTab(it) { viewModel.navigateToTab(R.id.wallpaper_tab) }
                    Analytics.logEvent("k_tab_c", "tab_c_wallp", "n_wl_pr_tab_ck")
                }
            } else it.isVisible = false
        }

        binding.tabRing.let {
            if (tabIds.contains(R.id.tab_ring)) {
                it.isVisible = true
                it.setOnClickListener {
                    selectTab(it) { viewModel.navigateToTab(R.id.tab_ring) }
                    Analytics.logEvent("k_tab_c", "tab_c_msc")
                }
            } else it.isVisible = false
        }

        // The xiao-man tab skips selectTab, so its icon is not enlarged on click. Its icon shows
        // the animated GIF until the tab becomes selected.
        binding.tabXiaoMan.let {
            if (tabIds.contains(R.id.tab_xiao_man)) {
                it.isVisible = true
                Glide.with(this)
                    .asGif()
                    .load(R.raw.earn_money_dynamic)
                    .into(binding.xiaoManIcon)
                it.setOnClickListener {
                    viewModel.navigateToTab(R.id.tab_xiao_man)
                    Analytics.logEvent("k_tab_c", "xiaoman_tab")
                    // Shows an ad on every tap of this tab and reports a click for the same slot
                    // id that onResume reports as shown.
                    XManager.showAd(AdPosition.XIAO_MAN_TAB, this)
                    XManager.reportClick("3588")
                }
            } else it.isVisible = false
        }

        binding.tabTinyVideo.let {
            when {
                tabIds.contains(R.id.tab_tiny_video) -> {
                    it.isVisible = true
                    binding.tinyVideoLottie.apply {
                        repeatCount = LottieDrawable.INFINITE
                        playAnimation()
                    }
                    it.setOnClickListener {
                        selectTab(it) {
                            viewModel.navigateToTab(R.id.tab_tiny_video)
                        }
                        Analytics.logEvent("k_tab_c", "tab_c_s_v")
                    }
                }

                else -> it.isVisible = false
            }
        }


        binding.tabMine.let {
            if (tabIds.contains(R.id.tab_mine)) {
                it.isVisible = true
                it.setOnClickListener {
                    selectTab(it) {
                        viewModel.navigateToTab(R.id.tab_mine)
                    }
                    Analytics.logEvent("k_tab_c", "tab_c_me")
                }
            } else it.isVisible = false
        }

        // viewpager2
        binding.viewPager.apply {
            // Swiping is disabled, so pages only change through the tab bar via navigateToTab.
            isUserInputEnabled = false
            adapter = object : FragmentStateAdapter(this@MainActivity) {
                override fun getItemCount(): Int = tabIds.size

                override fun createFragment(position: Int): Fragment {
                    // Position maps to a tab id through tabIds, so the fragment order always
                    // matches the order of the visible tabs.
                    return when (tabIds[position]) {
                        R.id.tab_home -> HomeFragment()
                        R.id.tab_ring -> RingFragment()
                        R.id.wallpaper_tab -> WallPagerFragment()
                        R.id.tab_xiao_man -> MyCampaignFragment()
                        R.id.tab_mine -> MineFragment()
                        R.id.tab_tiny_video -> HorizontalTinyVideoFragment()
                        else -> throw IllegalStateException("error position:$position")
                    }
                }
            }
        }
        // Single point where a selected tab id turns into UI. A null id or an id missing from
        // tabIds leaves the page and all other state untouched. For a valid id, it jumps to the
        // page without animation and marks only the child whose view id equals the tab id as
        // selected.
        viewModel.selectedTabId().observe(this) { tabId ->
            binding.guideStub.visibility = View.GONE
            tabIds.indexOf(tabId ?: return@observe).let { targetPosition ->
                if (targetPosition == -1) return@observe
                binding.viewPager.setCurrentItem(targetPosition, false)
            }
            binding.bottomTabBar.let { barGroup ->
                if (barGroup.childCount > 0) {
                    for (i in 0 until barGroup.childCount) {
                        val childAt = barGroup.getChildAt(i)
                        childAt.isSelected = tabId != null && childAt.id == tabId
                    }
                }
            }

            // Entering the tiny-video tab sets tinyVideoActive, and nothing in this class clears
            // it. Because updateBarVisibility(false) only acts while tinyVideoActive is false, the
            // tiny-video bar stays shown after the first visit.
            when (tabId) {
                R.id.tab_tiny_video -> {
                    tinyVideoActive = true
                    updateBarVisibility(true)
                    StatusBarHelper.setNavigationBarColor(
                        this,
                        ContextCompat.getColor(this, R.color.main_bg)
                    )
                }

                else -> {
                    updateBarVisibility(false)
                    StatusBarHelper.setNavigationBarColor(this, 0)
                }
            }

            // The selected xiao-man tab shows a static image, and any other selection reloads the
            // animated GIF through Glide.
            if (tabIds.contains(R.id.tab_xiao_man)) {
                when (tabId) {
                    R.id.tab_xiao_man -> {
                        binding.xiaoManIcon.setImageResource(R.drawable.earn_money)
                    }

                    else -> {
                        Glide.with(this)
                            .asGif()
                            .load(R.raw.earn_money_dynamic)
                            .into(binding.xiaoManIcon)
                    }
                }
            }
        }
        // INVISIBLE rather than GONE keeps the bar's space in the layout, so the pager's size does
        // not change when the bar hides.
        viewModel.bottomNavVisible.observe(this) { visible ->
            binding.bottomTabBar.visibility = if (visible) View.VISIBLE else View.INVISIBLE
        }
        binding.bottomTabBar.setOnClickListener { /*对底部 Tab 点击事件，避免穿透到 Fragment*/ }

        // Only enlarges the home icon at start-up. It does not call navigateToTab, so the first
        // page is simply pager position 0.
        selectTab(binding.tabHome) {}

        // back key for fragments
        onBackPressedDispatcher.addCallback(object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                when {
                    // Back presses are handled in this order: first redirect once to tiny video if
                    // the guide flag is set, then show the exit dialog on the home tab, and
                    // otherwise return to home. The flag is cleared before navigating, so the
                    // redirect happens only once.
                    canShowTinyVideoGuide() -> {
                        binding.tabTinyVideo.let { tab ->
                            SettingsStore.setForceBackToTinyVideo(false)
                            selectTab(tab) {
                                viewModel.navigateToTab(R.id.tab_tiny_video)
                            }
                        }
                    }

                    viewModel.selectedTabId().value == R.id.tab_home -> {
                        ExitDialog().also {
                            it.envelopeEnabled =
                                tabIds.contains(R.id.tab_xiao_man)
                        }.showDialog(supportFragmentManager)
                    }

                    else -> selectTab(binding.tabHome) { viewModel.navigateToTab(R.id.tab_home) }
                }
            }

        })

        // These run after the layout is set up, so the boost intent that started the activity can
        // already select a tab through the bound views.
        AdInitializer.start()
        handleBoostIntent(intent)
        PermissionManager.trackPermissionState()
    }

    /**
     * Called from ExitDialog; it only has an effect when the xiao-man tab exists, which matches
     * envelopeEnabled being set from the same check.
     */
    override fun onGetEnvelope() {
        if (tabIds.contains(R.id.tab_xiao_man)) {
            viewModel.navigateToTab(R.id.tab_xiao_man)
            XManager.showAd(AdPosition.XIAO_MAN_TAB, this)
            XManager.reportClick("3588")
        }
    }

    /**
     * The cached fromRecents value wins once it is set, so only the first call inspects
     * FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY. For example, a launch from Recents gives true the first
     * time and false on every later resume.
     */
    private fun isLaunchedFromRecents() =
        fromRecents ?: ((intent.flags and Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY)

    private fun handleSplashRedirect() {
        // Reopens the splash screen when the app was started from Recents, or when the home key
        // was pressed and this resume did not come through onNewIntent. Both flags are then reset
        // so the redirect fires once per trigger.
        if (isLaunchedFromRecents() || (pendingSplash && !fromNewIntent)) {
            Intent(this, SplashActivity::class.java).also {
                it.putExtra("from", "main")
                startActivity(it)
            }
        }
        fromRecents = false
        pendingSplash = false
    }

    /**
     * True only if the tiny-video tab exists, has not been entered yet, and SettingsStore asks to
     * force a return to it.
     */
    private fun canShowTinyVideoGuide() =
        tabIds.contains(R.id.tab_tiny_video)
                && !tinyVideoActive && SettingsStore.isForceBackToTinyVideo()

    /**
     * Every child of bottomTabBar must be a ViewGroup whose first child is an ImageView, otherwise
     * this throws. The loop stops after the first icon it shrinks back, which relies on selectTab
     * enlarging at most one icon at a time.
     */
    private fun resetTabIcons() {
        binding.bottomTabBar.let { barGroup ->
            if (barGroup.childCount > 0) {
                for (i in 0 until barGroup.childCount) {
                    val imageView =
                        (barGroup.getChildAt(i) as ViewGroup).getChildAt(0).takeIf { it is ImageView }
                            ?: error("first child is not imageView")
                    if (imageView === binding.xiaoManIcon) {
                        if (imageView.layoutParams.width != resources.getDimensionPixelSize(R.dimen.xiao_man_height)) {
                            setViewSize(
                                imageView,
                                resources.getDimensionPixelSize(R.dimen.xiao_man_height),
                                resources.getDimensionPixelSize(R.dimen.xiao_man_height)
                            )
                            break
                        }
                    } else if (imageView.layoutParams.width != tabIconWidth) {
                        setViewSize(imageView, tabIconWidth, tabIconWidth)
                        break
                    }
                }
            }
        }
    }

    private fun setViewSize(view: View, width: Int, height: Int) {
        // Writes the sizes into the existing LayoutParams and assigns them back, because
        // reassigning layoutParams is what triggers a new layout pass.
        view.layoutParams.apply {
            this.width = width
            this.height = height
            view.layoutParams = this
        }
    }

    /**
     * Shows the tiny-video bar and hides its Lottie animation. The reverse change happens only
     * while tiny video has not been entered yet.
     */
    private fun updateBarVisibility(visible: Boolean) {
        if (visible) {
            binding.tinyVideoBar.isVisible = true
            binding.tinyVideoLottie.isVisible = false
        } else if (!tinyVideoActive) {
            binding.tinyVideoBar.isVisible = false
            binding.tinyVideoLottie.isVisible = true
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarHelper.setTransparent(this)
        StatusBarHelper.setStatusBarColor(this, ContextCompat.getColor(this, R.color.main_bg))
        // Runs before initViews, so the pay page request is issued before the layout and the
        // ViewPager are created.
        PayManager.showPage(this, "splash")
        initViews()
        FunReportSdk.getInstance().reportEvent("hx_home")
        // Registered after initViews and unregistered in onDestroy, pairing the subscription with
        // this activity's lifetime.
        EventBus.getDefault().register(this)
        active = true
    }

    override fun onDestroy() {
        super.onDestroy()
        active = false
        RingPlayer.instance.clear()
        // Clearing the adapter on destroy releases the FragmentStateAdapter's references to this
        // activity.
        if (::binding.isInitialized) binding.viewPager.adapter = null
        EventBus.getDefault().unregister(this)
        XManager.release()
    }

    @Subscribe(threadMode = ThreadMode.MAIN) //在ui线程执行
    fun onEvent(event: AppEvent) {
    }

    override fun onNewIntent(intent: Intent) {
        // Set before onResume runs, so handleSplashRedirect can tell a resume caused by a new
        // intent from one after the home key; onResume clears it afterwards.
        fromNewIntent = true
        handleBoostIntent(intent)
        super.onNewIntent(intent)
    }

    override fun onPause() {
        super.onPause()
        resumed = false
        if (!outSplashEnabled) return
        // The home-key receiver is registered only between onResume and onPause, so pendingSplash
        // can only be set while this screen is in front.
        homeKeyReceiver.unregister(this)
    }

    override fun onResume() {
        super.onResume()
        resumed = true
        if (outSplashEnabled) {
            handleSplashRedirect()
            homeKeyReceiver.register(this)
        }
        fromNewIntent = false
        if (tabIds.contains(R.id.tab_xiao_man)) {
            // Reports a show for the same xiao-man slot id that the tab click and onGetEnvelope
            // report clicks for.
            XManager.reportShow("3588")
        }
        Analytics.logEvent("k_main_activity_show", "main_activity_show")
        UmengReporter.sendReport("n_in_home")
    }

    private var guideTarget: View? = null
    fun showSetVideoRingGuide(target: View) {
        guideTarget = target
        // The inflate listener must be set before the stub is made visible, because making a
        // ViewStub visible inflates it. Later visibility changes on the stub apply to the inflated
        // view.
        binding.guideStub.setOnInflateListener { _, inflated ->
            setupGuideOverlay(inflated)
        }
        binding.guideStub.isVisible = true
        // The tag "f" plus the current position matches the tag FragmentStateAdapter gives its
        // fragments when item ids equal positions. That is how the home fragment's own guide is
        // found and hidden.
        if (tabIds[binding.viewPager.currentItem] == R.id.tab_home) {
            val fragment: Fragment? =
                supportFragmentManager.findFragmentByTag("f${binding.viewPager.currentItem}")
            (fragment as? HomeFragment)?.hideGuideIfShown()
        }
    }

    private fun setupGuideOverlay(view: View) {
        view.setOnClickListener { view ->
            onGuideCloseClick(view)
        }
        val anchor = view.findViewById<View>(R.id.anchor)
        anchor.setOnClickListener { v ->
            onGuideAnchorClick(v)
        }
        // Posted so that the anchor has been laid out and has a real size and screen position
        // before the overlay is built around it.
        view.post {
            showGuideOverlay(anchor, view)
        }
    }

    private fun onGuideCloseClick(v: View) {
        guideTarget = null
        binding.guideStub.isVisible = false
    }

    /**
     * Forwards the tap to the view passed to showSetVideoRingGuide, then drops the reference and
     * hides the guide, as closing does.
     */
    private fun onGuideAnchorClick(v: View) {
        guideTarget?.performClick()
        guideTarget = null
        binding.guideStub.isVisible = false
    }

    private fun showGuideOverlay(anchor: View, overlay: View) {
        val location = IntArray(2)
        anchor.getLocationOnScreen(location)
        // The background is 60 percent opaque black, since alpha 153 of 255 is 0.6.
        // PathClipDrawable receives a rectangle at the anchor's on-screen bounds, for example
        // (100, 400) to (300, 480) for a 200 by 80 anchor located at (100, 400).
        val color = Color.argb(153, 0, 0, 0)
        val backgroundDrawable = PathClipDrawable(ColorDrawable(color))
        val path = Path().apply {
            addRect(
                location[0].toFloat(),
                location[1].toFloat(),
                (location[0] + anchor.width).toFloat(),
                (location[1] + anchor.height).toFloat(),
                Path.Direction.CW
            )
        }
        backgroundDrawable.setClipPath(path)
        overlay.background = backgroundDrawable
    }
}
