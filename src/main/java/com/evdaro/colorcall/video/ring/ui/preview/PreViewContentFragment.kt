/*
 * Shows a contact's preview screen in one of two modes. In video mode, PreviewViewModel's load
 * state decides what is shown; in ring mode, a RingFragment is shown at once. initData sets up
 * back handling and the title bar, then either observes the load state or adds the ring picker.
 * showLoading, showCategoryTab and showPreview each make one of three views visible (the loading
 * view, the content container or the set button) and hide the other two. viewModel is only
 * assigned in video mode, so the members that read it depend on that branch having run.
 */
package com.evdaro.colorcall.video.ring.ui.preview

import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.ads.sdk.ContactArgs
import com.ads.sdk.MainViewModel
import com.ads.sdk.PreviewViewModel
import com.ads.sdk.TitleBarHelper
import com.ads.sdk.viewBinding
import com.evdaro.colorcall.video.rainbow.R
import com.evdaro.colorcall.video.ring.base.BaseFragment
import com.evdaro.colorcall.video.ring.bean.LoadState
import com.ads.sdk.FragmentPreviewContentBinding
import com.evdaro.colorcall.video.ring.ui.home.category.CategoryTabFragment
import com.evdaro.colorcall.video.ring.ui.ring.RingFragment

class PreViewContentFragment : BaseFragment(R.layout.fragment_preview_content) {
    /**
     * lateinit and assigned only when args.isVideo is true; in ring mode any read of it throws.
     */
    private lateinit var viewModel: PreviewViewModel
    private lateinit var mainViewModel: MainViewModel
    /**
     * Bound from requireView(), so it can only be used once the fragment's view exists.
     */
    private val binding by viewBinding {
        FragmentPreviewContentBinding.bind(
            it.requireView()
        )
    }
    private val args: ContactArgs by navArgs()
    override fun initData() {
        mainViewModel = getActivityViewModel(MainViewModel::class.java)
        // Registered with viewLifecycleOwner, so the callback is removed when the view is
        // destroyed and is not stacked again when the view is recreated.
        requireActivity().onBackPressedDispatcher.addCallback(
            viewLifecycleOwner,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    findNavController().navigateUp()
                }
            },
        )

        // VIP users get TitleBarHelper's setup; other users get a click listener on title_bar_back
        // that calls navigateUp, the same as the system back callback.
        if (MainViewModel.isVip()) {
            TitleBarHelper.setup(binding.titleBar, true)
        } else {
            binding.root.findViewById<View>(R.id.title_bar_back).setOnClickListener(::onBackClicked)
        }

        if (args.isVideo) {
            viewModel = getFragmentViewModel(PreviewViewModel::class.java)
            viewModel.loadState.observe(viewLifecycleOwner) {
                when (it) {
                    // INIT starts the first load through onAction, the same call the set button
                    // makes.
                    LoadState.INIT -> viewModel.onAction()
                    LoadState.LOADING -> showLoading()
                    // COMPLETED adds the CategoryTabFragment once; a repeated COMPLETED after the
                    // view is recreated keeps the restored one.
                    LoadState.COMPLETED -> showCategoryTab()
                    // ERROR and a missing state both fall back to the preview
                    else -> showPreview()
                }
            }
            binding.titleBar.titleBarTitle.setText(R.string.button_setting_callshow)
            binding.setButton.setOnClickListener(::onSetClicked)
        } else {
            binding.titleBar.titleBarTitle.setText(R.string.title_setting_ring)
            binding.setButton.visibility = View.GONE
            binding.loadingView.visibility = View.GONE
            binding.contentContainer.visibility = View.VISIBLE
            // The ring picker is added at once with no load state, because nothing needs fetching
            // first; a recreated view keeps the restored one.
            if (childFragmentManager.findFragmentById(R.id.content) == null) {
                childFragmentManager.beginTransaction()
                    .add(R.id.content, RingFragment(true, args.contact))
                    .commit()
            }
        }
    }

    private fun onBackClicked(view: View) {
        findNavController().navigateUp()
    }

    private fun onSetClicked(view: View) {
        viewModel.onAction()
    }

    /**
     * Runs on every start, such as returning from another screen, so the bottom navigation is
     * hidden again each time this screen becomes visible.
     */
    override fun onStart() {
        super.onStart()
        mainViewModel.bottomNavVisible.value = false
    }

    fun showLoading() {
        binding.loadingView.visibility = View.VISIBLE
        binding.setButton.visibility = View.GONE
        binding.contentContainer.visibility = View.GONE
    }

    fun showCategoryTab() {
        binding.setButton.visibility = View.GONE
        binding.loadingView.visibility = View.GONE
        binding.contentContainer.visibility = View.VISIBLE
        // The visibility changes come before this guard, so a repeated COMPLETED still shows the
        // content container even when no fragment is added.
        if (childFragmentManager.findFragmentById(R.id.content) != null) return
        childFragmentManager.beginTransaction()
            .add(
                R.id.content, CategoryTabFragment(
                    viewModel.categories,
                    true,
                    args.contact
                )
            )
            .commit()
    }

    fun showPreview() {
        binding.setButton.visibility = View.VISIBLE
        binding.loadingView.visibility = View.GONE
        binding.contentContainer.visibility = View.GONE
    }
}
