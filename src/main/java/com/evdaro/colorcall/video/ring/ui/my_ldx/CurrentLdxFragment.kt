/*
 * Shows the contacts list along with the status of the default incoming-call video and the default
 * ringtone, and routes taps to preview screens or to a choice between online and local video.
 * Contacts load through the activity-scoped ContactListViewModel, but only after contact
 * permissions are granted. That request is triggered in onResume when the load state reports INIT.
 * For a local video, the chosen contact goes into pendingContact and the path into
 * pendingVideoPath. The video is then applied at once, or after the permission screen returns
 * through settingsLauncher, which reads those same two fields. The bottom bar's visibility is set
 * in onStart and restored in onDestroy.
 */
package com.evdaro.colorcall.video.ring.ui.my_ldx

import kotlinx.coroutines.Dispatchers

import android.Manifest
import android.app.Activity
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.view.isVisible
import androidx.fragment.app.setFragmentResultListener
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.ads.sdk.Analytics
import com.ads.sdk.ContactListViewModel
import com.ads.sdk.EventTracker
import com.ads.sdk.FragmentCurrentLdxBinding
import com.ads.sdk.Logger
import com.ads.sdk.MainViewModel
import com.ads.sdk.PermissionManager
import com.ads.sdk.PermissionRequester
import com.ads.sdk.RingContactAdapter
import com.ads.sdk.RingtoneUtils
import com.ads.sdk.TitleBarHelper
import com.ads.sdk.VideoRingSetter
import com.ads.sdk.findNavController
import com.ads.sdk.viewBinding
import com.evdaro.colorcall.photo.picker.MediaPicker
import com.evdaro.colorcall.video.rainbow.R
import com.evdaro.colorcall.video.ring.base.BaseFragment
import com.evdaro.colorcall.video.ring.bean.LoadState
import com.evdaro.colorcall.video.ring.bean.RingContact
import com.evdaro.colorcall.video.ring.dialog.ChooseVideoDialog
import com.evdaro.colorcall.video.ring.dialog.RejectedReadContactsDialog
import com.evdaro.colorcall.video.ring.ui.permission.PermissionActivity
import com.evdaro.colorcall.video.ring.ui.preview.PreViewNavTabs
import kotlinx.coroutines.launch

class CurrentLdxFragment : BaseFragment(R.layout.fragment_current_ldx) {

    /**
     * The binding is built from requireView(), so it is only usable while the fragment's view
     * exists, from initData through the view's lifetime.
     */
    private val binding by viewBinding { FragmentCurrentLdxBinding.bind(it.requireView()) }

    private lateinit var mainViewModel: MainViewModel
    private lateinit var contactsViewModel: ContactListViewModel
    /**
     * Set by the load-state observer when the state is INIT, and consumed once by the next
     * onResume.
     */
    private var needRequestPermissions = false
    /**
     * Cleared the first time the rejection dialog is shown, so a denial shows that dialog at most
     * once per fragment instance.
     */
    private var canShowRejectDialog = true

    /**
     * Set by the media picker callback and read again by settingsLauncher after the permission
     * screen returns, so it must outlive the picker flow.
     */
    private var pendingVideoPath: String? = null
    /**
     * Starts as the default contact, so a result that arrives without a row tap applies to the
     * default entry.
     */
    private var pendingContact: RingContact = RingContact.DEFAULT_CONTACT

    /** The explanation dialog's confirm asks again. */
    fun onReadContactsDialogConfirm() = requestPermissions()

    private fun showRejectedDialog() {
        RejectedReadContactsDialog().showDialog(childFragmentManager)
    }

    /**
     * The context is taken before the request, so the granted callback uses that reference rather
     * than calling requireContext later.
     */
    private fun requestPermissions() {
        val context = requireContext()
        PermissionRequester.request(
            requireActivity(),
            Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
        ) {
            onGranted {
                // Loading fills contactsViewModel.contacts, which the observer in initData feeds
                // into the adapter.
                contactsViewModel.loadContacts(context)
            }
            onDenied {
                //认为用户点了拒绝
                if (canShowRejectDialog) {
                    canShowRejectDialog = false
                    showRejectedDialog()
                }
            }
            onForeverDenied {}
        }
    }

    /**
     * Created lazily because the constructor needs requireContext(); the first access is in
     * initData when the RecyclerView is wired up. Rows that already have a ringtone or video open
     * that contact's preview. Other rows open the online-or-local choice dialog. Navigation
     * failures are logged instead of thrown.
     */
    private val adapter by lazy {
        RingContactAdapter(requireContext()) { item ->
            // 已设置列表铃声或来电秀，进入该联系人的预览界面；
            if (item.isRingOrVideoSet) {
                try {
                    findNavController().navigate(
                        PreViewNavTabs.toContactPreview(
                            true,
                            item,
                        )
                    )
                } catch (e: Exception) {
                    Logger.error(TAG, "to contact preview", e)
                }
            } else {
                EventTracker.instance.trackContactSetClick()
                ChooseVideoDialog { id ->
                    if (id == ChooseVideoDialog.TYPE_NET) {
                        EventTracker.instance.trackChooseNetClick()
                        try {
                            findNavController().navigate(
                                PreViewNavTabs.actionTo(
                                    true, item
                                )
                            )
                        } catch (e: Exception) {
                            Logger.error(TAG, "to preview", e)
                        }
                    } else {
                        EventTracker.instance.trackChooseLocalClick()
                        // The contact is stored before the picker opens, so the direct apply and
                        // the settingsLauncher path both target the tapped row.
                        pendingContact = item
                        // 去设置
                        // 选择视频
                        MediaPicker.setDataType(2)
                        // The callback stores the chosen path and then either applies it at once or
                        // sends the user to the permission screen. Returning false means the
                        // picker treats the item as not accepted.
                        MediaPicker.setOnPickedCallback e@{ _, _, selected, _ ->
                            pendingVideoPath = selected?.path ?: ""
                            // If any item in PermissionManager.permissionItems is not granted, the
                            // permission screen opens instead of applying. An empty list means
                            // everything is granted.
                            val missing = PermissionManager.permissionItems.filter { !it.isGranted }
                            if (missing.isEmpty()) {
                                VideoRingSetter.applyVideoRing(this, pendingContact, pendingVideoPath!!, null)
                            } else {
                                // Passing settingsLauncher routes the permission screen's result
                                // back to the handler below.
                                PermissionActivity.launchCallShow(requireContext(), settingsLauncher)
                            }

                           return@e false
                        }

                        // The callback is registered before start, so it is already in place when
                        // the picker reports a selection.
                        MediaPicker.start(requireContext())

                    }
                }.show(childFragmentManager, TAG)
            }
        }
    }

    /**
     * Registered as a property initializer, so registration happens while the fragment is
     * constructed, which the Activity Result API requires. The video is applied only if the result
     * is RESULT_OK and the boolean extra "granted" is true; any other result leaves the pending
     * fields unused.
     */
    private val settingsLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK &&
            result.data?.getBooleanExtra("granted", false) == true
        ) {
            // 权限均已授予，应用设置
            VideoRingSetter.applyVideoRing(this, pendingContact, pendingVideoPath!!, null)
        }
    }

    /**
     * Picks one of two event and label pairs depending on whether a saved ring id exists. Either
     * way, it then opens the preview for the default contact with the first argument false,
     * whereas the video paths pass true.
     */
    private fun onDefaultRingClickAction() {
        val event: String
        val label: String
        if (RingtoneUtils.hasSavedRingId()) {
            event = "rg_ce_ck"
            label = "n_dt_rg_ce_ck"
        } else {
            event = "rg_st_ck"
            label = "n_dt_rg_st_ck"
        }
        Analytics.logEvent("ck_deft", event, label)
        try {
            findNavController().navigate(
                PreViewNavTabs.actionTo(
                    false, RingContact.DEFAULT_CONTACT
                )
            )
        } catch (e: Exception) {
            Logger.error(TAG, "preview default contact", e)
        }

    }

    /**
     * Follows the same pattern as a row tap, applied to the default contact. It opens the preview
     * when a current ring id exists, and otherwise logs a different event and offers the
     * online-or-local choice.
     */
    private fun onDefaultVideoClickAction() {
        // 已设视频，进入该联系人的预览界面；
        if (RingtoneUtils.hasCurrentRingId()) {
            Analytics.logEvent("ck_deft", "ldx_ce_ck", "n_dt_ldx_ce_ck")
            try {
                findNavController().navigate(
                    PreViewNavTabs.toContactPreview(
                        true,
                        RingContact.DEFAULT_CONTACT
                    )
                )
            } catch (e: Exception) {
                Logger.error(TAG, "go to default contact preview", e)
            }
        } else {
            Analytics.logEvent("ck_deft", "ldx_st_ck", "n_dt_ldx_st_ck")
            // 否则弹窗从「网络」和「本地」中选择一个；
            val dialog =
                ChooseVideoDialog { id ->
                    if (id == ChooseVideoDialog.TYPE_NET) {
                        try {
                            findNavController().navigate(
                                PreViewNavTabs.actionTo(
                                    true, RingContact.DEFAULT_CONTACT
                                )
                            )
                        } catch (e: Exception) {
                            Logger.error(TAG, "go to preview ", e)
                        }
                    } else {
                        // 去设置
                        pendingContact = RingContact.DEFAULT_CONTACT
                        // 选择视频
                        MediaPicker.setDataType(2)
                        // Same flow as the contact-row picker callback, but pendingContact is the
                        // default contact; returning false has the same meaning.
                        MediaPicker.setOnPickedCallback { _, _, selected, _ ->
                            pendingVideoPath = selected?.path ?: ""
                            val missing = PermissionManager.permissionItems.filter { !it.isGranted }
                            if (missing.isEmpty()) {
                                VideoRingSetter.applyVideoRing(this, pendingContact, pendingVideoPath!!, null)
                            } else {
                                PermissionActivity.launchCallShow(requireContext(), settingsLauncher)
                            }

                            false
                        }
                        MediaPicker.start(requireContext())

                    }

                }
            dialog.show(childFragmentManager, TAG)
        }

    }


    /**
     * Sets the video texts from hasCurrentRingId and the ringtone texts from hasSavedRingId, with
     * each pair switching independently. Running it from onStart refreshes both after returning
     * from a preview.
     */
    private fun refreshSettingStatus() {
        if (RingtoneUtils.hasCurrentRingId()) {
            binding.videoStatusText.text = "设置更多精彩来电秀吧"
            binding.videoActionText.text = "更换"
        } else {
            binding.videoStatusText.text = "暂未设置"
            binding.videoActionText.text = "去设置"
        }
        if (RingtoneUtils.hasSavedRingId()) {
            binding.ringStatusText.text = "设置更多有趣铃声吧"
            binding.ringActionText.text = "更换"
        } else {
            binding.ringStatusText.text = "暂未设置"
            binding.ringActionText.text = "去设置"
        }
    }

    override fun initData() {
        // Updates a single row after another screen reports a ringtone change. A missing contactId
        // reads as 0 from getLong. If no adapter row holds that id, the lookup returns null and
        // nothing is refreshed.
        setFragmentResultListener("vip_ringtone_changed") { _, bundle ->
            if (bundle.getBoolean("changed")) {
                val contactId = bundle.getLong("contactId")
                lifecycleScope.launch(Dispatchers.Main) {
                    val info = adapter.findPositionByContactId(contactId) ?: return@launch
                    val (pos, contact) = info
                    // The contact is reloaded before its row is redrawn, so the refreshed row
                    // shows the new data.
                    contact.reload()
                    lifecycleScope.launch(Dispatchers.Main) {
                        adapter.refreshItem(pos)
                    }
                }
            }
        }

        // Both view models are scoped to the activity, so their state is shared with other
        // fragments of that activity and survives this fragment.
        mainViewModel = getActivityViewModel(MainViewModel::class.java)
        contactsViewModel = getActivityViewModel(ContactListViewModel::class.java)

        // The callback is enabled and tied to the view's lifecycle, so it receives back presses
        // while this view exists. For VIP users it consumes the press without navigating, and for
        // others it navigates up.
        requireActivity().onBackPressedDispatcher.addCallback(
            viewLifecycleOwner,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    if (!MainViewModel.isVip()) {
                        val controller = findNavController()
                        controller.navigateUp()
                    }
                }
            }
        )

        // VIP users get the title bar without an up action, while others get the title with an up
        // action that navigates up.
        if (MainViewModel.isVip()) {
            TitleBarHelper.setup(binding.titleBar, true)
        } else {
            TitleBarHelper.setupWithTitle(binding.titleBar, R.string.title_current_ldx) {
                findNavController().navigateUp()
            }
        }

        binding.defaultVideoLayout.setOnClickListener {
            EventTracker.instance.trackDefaultVideoClick()
            onDefaultVideoClickAction()
        }


        binding.defaultRingLayout.setOnClickListener {
            EventTracker.instance.trackDefaultRingClick()

            onDefaultRingClickAction()
        }

        // An INIT state means contacts have not been loaded yet, so permissions are requested on
        // the next resume.
        contactsViewModel.state.observe(viewLifecycleOwner) { state ->
            if (state == LoadState.INIT) {
                needRequestPermissions = true
            }
        }

        // Held in a local variable so the side bar listener can scroll the same layout manager.
        val layoutManager = LinearLayoutManager(requireContext())

        binding.recyclerView.also {
            it.layoutManager = layoutManager
            it.adapter = this.adapter
        }

        binding.sideBar.also {
            it.tipsView = binding.sideBarTips
            // The adapter's section index maps a side-bar index to a list position. An index with
            // no entry is ignored, and offset 0 scrolls that section to the top.
            it.setIndexChangedListener { index ->
                this.adapter.getSectionIndex()[index]?.let { position ->
                    layoutManager.scrollToPositionWithOffset(position, 0)
                }
            }
        }


        // The side bar is hidden while the list is empty, so an empty list offers no index.
        contactsViewModel.contacts.observe(viewLifecycleOwner) { list ->
            binding.sideBar.isVisible = list.isNotEmpty()
            adapter.submitItems(list)
        }
    }


    override fun onStart() {
        super.onStart()
        // The bottom bar shows for VIP users (a tab root) and hides otherwise, set every time the
        // screen starts.
        // onDestroy sets it back to true.
        mainViewModel.bottomNavVisible.value = MainViewModel.isVip()
        refreshSettingStatus()
    }

    override fun onResume() {
        super.onResume()
        // The flag is cleared before the request, so later resumes do not ask again unless the
        // observer sees INIT again.
        if (needRequestPermissions) {
            needRequestPermissions = false
            requestPermissions()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        //恢复
        mainViewModel.bottomNavVisible.value = true
    }

    companion object {
        /**
         * Used both as the log tag and as the fragment tag for the choice dialogs.
         */
        private const val TAG = "CurrentLdxFragment"
    }
}
