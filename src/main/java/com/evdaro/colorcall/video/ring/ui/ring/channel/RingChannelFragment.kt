/*
 * Shows one ring channel as a scrolling list where the user can open a ring's page, preview it and
 * set it as the system ringtone or as one contact's ring. RingChannelViewModel supplies the
 * channel list, load state and has-more flag as LiveData, and the observers feed them into
 * RingAdapter and the state layout. Setting a ring goes through the reward check, then
 * permissions, then download, then the apply step, which shows a success dialog. expandPosition
 * and MainViewModel.expandEvents together keep the expanded item across channels. initData assigns
 * viewModel, adapter and mainViewModel, so it must run before onPause, onResume or any click uses
 * them.
 */
package com.evdaro.colorcall.video.ring.ui.ring.channel

import kotlinx.coroutines.Dispatchers

import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.ads.sdk.Analytics
import com.ads.sdk.AppScope
import com.ads.sdk.AppStartHelper
import com.ads.sdk.ConnectivityUtils
import com.ads.sdk.DisplayUtil
import com.ads.sdk.FragmentRingChannelBinding
import com.ads.sdk.Logger
import com.ads.sdk.MainViewModel
import com.ads.sdk.PermissionManager
import com.ads.sdk.RateLimiter
import com.ads.sdk.RecordStore
import com.ads.sdk.RingAdapter
import com.ads.sdk.RingDownloader
import com.ads.sdk.RingtoneUtils
import com.ads.sdk.SettingsStore
import com.ads.sdk.ToastUtils
import com.ads.sdk.UmengReporter
import com.ads.sdk.viewBinding
import kotlinx.coroutines.launch
import com.ads.sdk.reportRewardEvent
import com.ads.sdk.showRewardDialogWithDefaults
import com.evdaro.colorcall.video.ring.App
import com.evdaro.colorcall.video.ring.base.BaseFragment
import com.evdaro.colorcall.video.ring.bean.HadSetVideoRing
import com.evdaro.colorcall.video.ring.bean.LoadState
import com.evdaro.colorcall.video.ring.bean.RingContact
import com.evdaro.colorcall.video.ring.dialog.LoadingProgressDialog
import com.evdaro.colorcall.video.ring.dialog.PermissionDialog
import com.evdaro.colorcall.video.ring.dialog.RewardLoadingDialog
import com.evdaro.colorcall.video.ring.dialog.SettingRingSuccessDialog
import com.evdaro.colorcall.video.ring.retrofit.entity.RingDescData
import com.evdaro.colorcall.video.ring.ui.ring.RingFragment
import com.evdaro.colorcall.video.ring.ui.webview.WebViewActivity
import com.evdaro.colorcall.video.rainbow.R
import com.evdaro.colorcall.video.ring.utils.RingPlayer
import java.io.File

/**
 * The no-argument constructor is the one used on recreation, so the secondary constructors put
 * everything into arguments rather than into fields.
 */
class RingChannelFragment() : BaseFragment(R.layout.fragment_ring_channel) {

    /**
     * A missing channel id becomes an empty string, and a missing contact becomes
     * RingContact.DEFAULT_CONTACT.
     */
    private val channelId: String by lazy {
        requireArguments().getString(KEY_CHANNEL_ID, "") ?: ""
    }
    /**
     * Read lazily from arguments, so the first access must come after arguments are set; the
     * single-argument constructor leaves it at the default contact.
     */
    private val contact: RingContact by lazy {
        requireArguments().getParcelable<RingContact>(KEY_CONTACT) ?: RingContact.DEFAULT_CONTACT
    }

    /**
     * Binds to requireView, so binding is usable only while the fragment has a view.
     */
    private val binding: FragmentRingChannelBinding by viewBinding {
        FragmentRingChannelBinding.bind(it.requireView())
    }

    private lateinit var viewModel: RingChannelViewModel
    private lateinit var mainViewModel: MainViewModel
    private lateinit var adapter: RingAdapter
    private var loadingDialog: LoadingProgressDialog? = null
    /**
     * Read by onRingSetResult as the success dialog's autoDismiss.
     */
    private var rewardFlag: Boolean = false

    /**
     * 始终最多只展开一个item.
     */
    private var expandPosition = RecyclerView.NO_POSITION

    /**
     * Stores no contact, so contact resolves to RingContact.DEFAULT_CONTACT and rings are set as
     * the system ringtone.
     */
    constructor(channelId: String) : this() {
        arguments = Bundle().apply {
            putString(KEY_CHANNEL_ID, channelId)
        }
    }

    constructor(channelId: String, contact: RingContact) : this() {
        arguments = Bundle().apply {
            putString(KEY_CHANNEL_ID, channelId)
            putParcelable(KEY_CONTACT, contact)
        }
    }

    override fun initData() {
        // channelId is passed as the name of the view model.
        viewModel = getNamedViewModel(channelId, RingChannelViewModel::class.java)

        adapter = RingAdapter(
            this,
            channelId,
            object : RingAdapter.ItemClickListener {
                override fun onItemClick(adapter: RingAdapter, position: Int) {
                    val item = adapter.getItem(position)
                    Analytics.logEvent("k_ring_c", "ring_c_s_co_r")
                    // The network check runs before the throttle check, so an offline tap shows
                    // the toast even inside the throttle window.
                    if (!ConnectivityUtils.isNetworkAvailable(requireContext())) {
                        ToastUtils.show(R.string.toast_no_network, Toast.LENGTH_LONG)
                        return
                    }
                    // A throttled tap is dropped without opening the page.
                    if (RateLimiter.INSTANCE.isThrottled(1000)) return
                    activity?.let {
                        val url = "https://ring-service.example/ring/friend?pkg=com.evdaro.colorcall.video.ring&wno=${item.ringId}"
                        WebViewActivity.Launcher.start(
                            it,
                            url,
                            it.getString(R.string.title_setting_color_ring)
                        )
                    }
                }

                override fun onSetRingClick(adapter: RingAdapter, position: Int) {
                    UmengReporter.sendReport("n_st_ring")
                    val item = adapter.getItem(position)
                    Analytics.logEvent("k_ring_c", "ring_c_s_r")
                    AppStartHelper.ensureInitialized(requireActivity())
                    // A ring recorded with this id and type 2 skips the reward dialog. It is only
                    // recorded after a reward, so a dismissed dialog still applies the ring but
                    // asks again next time.
                    // Cleared on every set so that only a reward in this set sets autoDismiss on
                    // the success dialog.
                    rewardFlag = false
                    if (RecordStore.isSet(HadSetVideoRing(item.ringId, HadSetVideoRing.ring))) {
                        checkPermissionsThenApply(position, item)
                    } else {
                        activity?.let {
                            // Both callbacks apply the ring; only onReward raises rewardFlag and
                            // records the ring, and it records after the apply call has started.
                            it.showRewardDialogWithDefaults(
                                RewardLoadingDialog.AdType.RING,
                                onReward = {
                                    rewardFlag = true
                                    checkPermissionsThenApply(position, item)
                                    RecordStore.record(HadSetVideoRing(item.ringId, HadSetVideoRing.ring))
                                },
                                onDismiss = {
                                    checkPermissionsThenApply(position, item)
                                }
                            )
                        }
                    }
                }

                override fun onPlayClick(adapter: RingAdapter, position: Int, playing: Boolean) {
                    val item = adapter.getItem(position)
                    Logger.log("RingList", "play ring: ${item.title}")
                    val expand = item.expand
                    Analytics.logEvent("k_ring_c", "ring_c_py_m")
                    // The condition uses expand as read before any change made in this call.
                    if (!expand) { // 展开item

                        if (item.expand) return

                        // 展开新的item，收起老的
                        setExpandPosition(position)
                        // Other channel fragments observe this event and reset their own expansion
                        // because the channel id differs; this fragment ignores its own event.
                        mainViewModel.expandEvents.value =
                            MainViewModel.ExpandEvent(channelId, item.ringId)

                        item.expand = true
                        adapter.notifyItemChanged(position)
                    } else { // 收起
                        // An already expanded item stays expanded, and the tap only toggles the
                        // shared player: it pauses when playing is true and plays otherwise.
                        val player = RingPlayer.instance
                        if (playing) player.pause() else player.play()
                    }
                }
            },
            removeCallback = {
                val data = viewModel.getChannels().value!!
                data.removeAt(it)
                viewModel.getChannels().postValue(data)
            }
        )
        adapter.contact = contact
        binding.recyclerView.run {
            // The cast holds because a LinearLayoutManager is installed just below.
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    val manager = recyclerView.layoutManager as LinearLayoutManager
                    // Example: with 20 items and index 19 as the last visible one, 19 == 20 - 1,
                    // so stopping there asks the view model for more.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE
                        && manager.findLastVisibleItemPosition() == manager.itemCount - 1
                    ) {
                        viewModel.loadMoreIfNeeded(channelId)
                    }
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        Analytics.logEvent("k_ring_c", "scroll")
                    }
                }
            })
            layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            adapter = this@RingChannelFragment.adapter
            (itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
            val pool = getParentRecycledPool()
            // Without a parent pool the list keeps its own default pool.
            if (pool != null) setRecycledViewPool(pool)
        }

        // Network channels start their refresh once here. The recent and favorite lists load in
        // onResume instead, and here they only get their empty-state text.
        if (!isRecentOrFavorite(channelId)) {
            // 从网络
            viewModel.startRefresh(channelId)
        } else {
            // 从本地
            binding.stateLayout.errorLayout?.findViewById<AppCompatTextView>(R.id.state_error)
                ?.apply {
                    // Adds 30 dp of top padding to the error text.
                    setPadding(0, DisplayUtil.dpToPx(30), 0, 0)
                    setText(
                        if (channelId == "recent") R.string.error_not_download_ring
                        else R.string.error_not_favorite_ring
                    )
                }
        }

        // Assigned after the adapter is built, but click handlers that read it only run after
        // initData returns.
        mainViewModel = getActivityViewModel(MainViewModel::class.java)
        // 当用户选中其他item时，上一个item需要收起
        mainViewModel.expandEvents.observe(viewLifecycleOwner) {
            // Calling setExpandPosition with the default argument resets the stored position to
            // NO_POSITION; for example, a stored 3 is first passed to adapter.expandItem(3).
            if (it.channelId != channelId) {
                setExpandPosition()
            }
        }

        viewModel.getLoadState().observe(viewLifecycleOwner) {
            onLoadStateChanged(it)
        }
        binding.stateLayout.setOnErrorClicked { onErrorRetry() }

        viewModel.getChannels().observe(viewLifecycleOwner) {
            if (it.size > 0) {
                adapter.setData(it)
            } else {
                // An empty list shows the error layout, which holds the empty-state text set
                // earlier for local channels, unless a load is still in progress.
                if (viewModel.getLoadState().value != LoadState.LOADING) {
                    viewModel.getLoadState().value = LoadState.ERROR
                }
            }
        }

        // The adapter receives each has-more value as it changes.
        viewModel.getHasMore().observe(viewLifecycleOwner, adapter::setHasMore)

    }


    private fun onErrorRetry() {
        // LOADING is set before loading, so an empty interim list does not flip the state to ERROR
        // through the channels observer.
        viewModel.getLoadState().value = LoadState.LOADING
        viewModel.loadChannel(channelId)
    }

    private fun onLoadStateChanged(it: LoadState?) {
        // null and any other state leave the layout as it is.
        when (it) {
            LoadState.LOADING -> {
                binding.stateLayout.showLoading()
            }
            LoadState.COMPLETED -> {
                binding.stateLayout.showContent()
            }
            LoadState.ERROR -> {
                binding.stateLayout.showError()
            }
            else -> {
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) {
            // The saved value always exists here because onSaveInstanceState writes it on every
            // save.
            expandPosition = savedInstanceState.getInt(KEY_EXPAND_POSITION)
        }
    }

    override fun onPause() {
        super.onPause()
        // For local channels with an expanded item, the stored position is passed to
        // adapter.expandItem and kept, and playback stops.
        if (isRecentOrFavorite(channelId) && expandPosition != RecyclerView.NO_POSITION) {
            setExpandPosition(expandPosition)
            RingPlayer.instance.stop()
        }
    }

    override fun onResume() {
        super.onResume()
        if (isRecentOrFavorite(channelId)) {
            // Local lists are reloaded on every resume; network channels load only from initData,
            // a retry or scrolling to the end.
            viewModel.loadChannel(channelId)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putInt(KEY_EXPAND_POSITION, expandPosition)
        super.onSaveInstanceState(outState)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding.stateLayout.removeAllViews()
        // Guarded because adapter is lateinit and is assigned only in initData.
        if (::adapter.isInitialized) {
            adapter.release()
        }
    }

    // 下载 + 设置铃声
    private fun downloadThenApply(position: Int, item: RingDescData) {
        // A file already at the local path is applied at once, with no loading dialog and no
        // download.
        val localPath = RingDownloader.getLocalPath(requireContext(), item.audiourl)
        val file = File(localPath)
        if (file.exists()) {
            applyRing(file, item, position)
            return
        }

        showLoadingDialog()
        // Both callbacks switch to the UI thread before touching dialogs; if the activity is gone,
        // runOnUiThread is never reached and nothing runs.
        RingDownloader.download(item.audiourl, RingDownloader.getLocalPath(requireContext(), item.audiourl), onSuccess = { path ->
            activity?.runOnUiThread {
                hideLoadingDialog()
                applyRing(File(path), item, position)
            }
        }, onError = {
            activity?.runOnUiThread {
                hideLoadingDialog()
                ToastUtils.show(R.string.setting_ring_fail, Toast.LENGTH_SHORT)
            }
        })
    }

    private fun applyRing(file: File, item: RingDescData, position: Int) {
        // runOnUiThread runs at once when already on the main thread, as on the cached-file path,
        // and posts the work otherwise.
        activity?.runOnUiThread {
            onRingSetResult(file, item, position)
        }
    }

    private fun onRingSetResult(file: File, item: RingDescData, position: Int) {
        // The default contact gets the file inserted as the system ringtone. Any other contact
        // gets its path, ringSet and ringtone updated and saved by contactId, and success is
        // logged only when that save returns true.
        val success = if (contact.isDefaultContact) {
            RingtoneUtils.insertRingtoneFile(requireContext(), file, item.title)
        } else {
            contact.ringPath = file.absolutePath
            contact.ringSet = 1
            contact.updateRingtone()
            val result = contact.saveOrUpdate("contactId = ${contact.contactId}")
            if (result) {
                Analytics.logEvent("ece_st", "ece_rg_set_ss", "n_ece_rg_set_ss")
            }
            result
        }
        if (success) {

            // 弹窗
            val dialog = SettingRingSuccessDialog("t_rg")
            // Only a reward in this set, which sets rewardFlag, makes the success dialog dismiss
            // on its own.
            dialog.autoDismiss = rewardFlag

            val title: String
            val tips: String
            if (contact.isDefaultContact) {
                title = App.application.getString(R.string.title_setting_ring_success)
                tips = App.application.getString(R.string.title_setting_ring_success_tips)
            } else {
                title = App.application.getString(R.string.title_setting_ring_vip_success)
                tips = App.application.getString(R.string.title_setting_ring_vip_success_tips)
            }

            dialog.title = title
            dialog.tips = tips
            dialog.showSettingButton = true
            dialog.settingButtonText = App.application.getString(R.string.title_setting_vip_ring_success_tips)

            dialog.onSettingClickListener = {
                dialog.dismiss()
            }
            dialog.showDialog(childFragmentManager)

            reportRewardEvent("k_sg_ss_s", "t_rg")

            // 本地保存

            // 保存最近使用的铃声
            if (contact.isDefaultContact) {
                // The ringId is stored, and onlyRecent runs on Dispatchers.IO, off the main
                // thread.
                SettingsStore.systemRingtoneUri = item.ringId
                AppScope.launch(Dispatchers.IO) { item.onlyRecent() }
            } else {
                // The adapter gets the updated contact so it can draw the row with the new ring.
                adapter.contact = contact
            }

            // position is the one captured at click time, so the row that was tapped is redrawn.
            adapter.notifyItemChanged(position)
        } else {
            ToastUtils.show(R.string.setting_ring_fail, Toast.LENGTH_SHORT)
        }
    }

    fun checkPermissionsThenApply(position: Int, item: RingDescData) {
        // Only storage permissions not yet granted are requested; when all are granted, the ring
        // is downloaded and applied directly.
        val permissions = PermissionManager.writeStorageItems.filter { !it.isGranted }
        if (permissions.isNotEmpty()) {
            PermissionDialog().apply {
                setPermissions(permissions)
                // Downloading resumes from the dialog's finish listener, and the dialog cannot be
                // dismissed by tapping outside it.
                setOnFinishListener { downloadThenApply(position, item) }
                setCancelableOutside(false)
                showDialog(this@RingChannelFragment.childFragmentManager)
            }
        } else {
            downloadThenApply(position, item)
        }
    }

    private fun showLoadingDialog() {
        // Each call creates a new dialog and replaces the reference, so hideLoadingDialog
        // dismisses only the most recent one.
        loadingDialog = LoadingProgressDialog()
        loadingDialog?.showDialog(childFragmentManager)
    }

    private fun hideLoadingDialog() {
        loadingDialog?.dismiss()
    }

    /**
     * Shares the parent RingFragment's view pool when there is one.
     */
    private fun getParentRecycledPool(): RecyclerView.RecycledViewPool? {
        // requireParentFragment throws when there is no parent fragment; a parent of another type
        // gives null.
        return when (val parent = requireParentFragment()) {
            is RingFragment -> {
                parent.recycledViewPool
            }

            else -> {
                null
            }
        }
    }

    companion object {
        var refreshTime = 0L
        private const val KEY_CHANNEL_ID = "channel_id"
        private const val KEY_EXPAND_POSITION = "LAST_EXPAND_POSITION_KEY"
        private const val KEY_CONTACT = "contact"

        /**
         * Only these two ids count as local channels; every other id loads from the network.
         */
        fun isRecentOrFavorite(channelId: String): Boolean {
            return channelId == "recent" || channelId == "favorite"
        }
    }

    /**
     * Example: with 2 stored, calling this with 5 passes 2 to adapter.expandItem and then stores
     * 5; with NO_POSITION stored, it only stores the new value.
     */
    fun setExpandPosition(position: Int = RecyclerView.NO_POSITION) {
        if (expandPosition != RecyclerView.NO_POSITION) {
            adapter.expandItem(expandPosition)
        }
        expandPosition = position
    }
}
