/*
 * Collects a feedback text and a phone number, checks that both are filled in, and on success
 * sends them with system info as one analytics event and leaves the screen. The activity-scoped
 * MainViewModel hides the bottom navigation while this fragment is resumed and shows it again on
 * destroy. onResume and onDestroy read the lateinit mMainViewModel, so initData must have run
 * before either of them.
 */
package com.evdaro.colorcall.video.ring.ui.feedback

import com.ads.sdk.Analytics
import androidx.activity.OnBackPressedCallback
import androidx.navigation.Navigation
import com.ads.sdk.FragmentFeedbackBinding
import com.ads.sdk.MainViewModel
import com.ads.sdk.ReportUtils
import com.ads.sdk.ToastUtils
import com.ads.sdk.findNavController
import com.ads.sdk.viewBinding
import com.evdaro.colorcall.video.rainbow.R
import com.evdaro.colorcall.video.ring.App
import com.evdaro.colorcall.video.ring.base.BaseFragment
import org.json.JSONObject

class FeedBackFragment : BaseFragment(R.layout.fragment_feedback) {

    /**
     * Built from requireView(), which throws when the fragment has no view, so the binding is only
     * read from callbacks that run while the view exists.
     */
    private val binding by viewBinding { FragmentFeedbackBinding.bind(it.requireView()) }

    override fun onResume() {
        super.onResume()
        mMainViewModel.bottomNavVisible.value = false
    }

    override fun onDestroy() {
        super.onDestroy()
        mMainViewModel.bottomNavVisible.value = true
    }

    override fun initData() {
        mMainViewModel = getActivityViewModel(MainViewModel::class.java)
        binding.titleBar.title.setText(R.string.feed_back)
        binding.titleBar.back.setOnClickListener {
            Navigation.findNavController(it).navigateUp()
        }
        binding.btnSubmit.setOnClickListener {
            submitFeedback()
        }
        // Tied to viewLifecycleOwner, so the callback is removed with the view; while it is
        // enabled it takes over system back and navigates up, the same as the title bar button.
        requireActivity().onBackPressedDispatcher.addCallback(
            viewLifecycleOwner,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    findNavController().navigateUp()
                }
            })
    }

    lateinit var mMainViewModel: MainViewModel

    fun submitFeedback() {
        val feedbackContent = binding.etContent.text
        val phoneNumber = binding.etPhone.text
        // Order matters: the case where both are blank is tested first so it gets its own toast.
        // isBlank counts whitespace-only input as empty, so content "hi" with phone "  " lands in
        // the phone branch.
        when {
            feedbackContent.isBlank() && phoneNumber.isBlank() -> {
                ToastUtils.show(getString(R.string.toast_feed_back_empty))
            }

            feedbackContent.isBlank() -> {
                ToastUtils.show(getString(R.string.toast_info_empty))
            }

            phoneNumber.isBlank() -> {
                ToastUtils.show(getString(R.string.toast_phone_empty))
            }

            else -> {
                // Reached only when both fields are non-blank; the screen closes only after a
                // successful submit, and an empty form keeps the user here.
                val jb = JSONObject()
                val appContext = App.application
                val json = ReportUtils.getSystemInfo(appContext)
                jb.put("id", json)
                jb.put("feed_back", feedbackContent)
                jb.put("number", phoneNumber)
                Analytics.logEvent("fd_bk_ky", jb)
                ToastUtils.show(
                    getString(R.string.toast_feed_back_submit)
                )
                findNavController().navigateUp()
            }
        }
    }
}
