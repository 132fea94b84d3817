/*
 * Shows ring channels as swipeable pages under a sliding tab strip, with one RingChannelFragment
 * per channel. The channel list comes from RingViewModel's LiveData. Each non-empty list is stored
 * in channels, which the private pager adapter reads directly, so both the pager and the tab strip
 * are told to redraw after it changes. A separate load-state observer switches between the
 * loading, content and error views, and calls loadChannels when the state is INIT.
 */
package com.evdaro.colorcall.video.ring.ui.ring

import android.app.Activity
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.ads.sdk.Analytics
import com.ads.sdk.EventTracker
import com.ads.sdk.FragmentRingBinding
import com.ads.sdk.RingChannel
import com.ads.sdk.RingViewModel
import com.ads.sdk.TabSelectListener
import com.ads.sdk.viewBinding
import com.evdaro.colorcall.video.rainbow.R
import com.evdaro.colorcall.video.ring.base.BaseFragment
import com.evdaro.colorcall.video.ring.bean.LoadState
import com.evdaro.colorcall.video.ring.bean.RingContact
import com.evdaro.colorcall.video.ring.ui.ring.channel.RingChannelFragment
import com.evdaro.colorcall.video.ring.utils.RingPlayer
import com.evdaro.colorcall.video.ring.view.slide_tab_layout.SlidingTabLayout

class RingFragment() : BaseFragment(R.layout.fragment_ring) {

    /**
     * Values go into the arguments bundle rather than fields because Android rebuilds fragments
     * through the no-argument constructor and restores only the bundle.
     */
    constructor(hasStatusBarPadding: Boolean, ringContact: RingContact = RingContact.DEFAULT_CONTACT) : this() {
        arguments = Bundle().apply {
            putBoolean(KEY_STATUS_BAR_PADDING, hasStatusBarPadding)
            putParcelable(KEY_CONTACT, ringContact)
        }
    }

    /**
     * Read lazily from the arguments, falling back to false and the default contact when the
     * fragment was made with the no-argument constructor.
     */
    private val hasStatusBarPadding by lazy { arguments?.getBoolean(KEY_STATUS_BAR_PADDING) ?: false }
    private val ringContact by lazy { arguments?.getParcelable<RingContact>(KEY_CONTACT) ?: RingContact.DEFAULT_CONTACT }

    private val binding by viewBinding { FragmentRingBinding.bind(it.requireView()) }
    private val pagerAdapter by lazy { RingPagerAdapter(this, ringContact) }
    val recycledViewPool = RecyclerView.RecycledViewPool()

    private lateinit var viewModel: RingViewModel
    private var channels = emptyList<RingChannel>()


    override fun initData() {
        // When the flag is true, the root's padding is cleared to zero on every side.
        if (hasStatusBarPadding){
            binding.root.setPadding(0, 0, 0, 0)
        }
        val activity=requireActivity()
        updateLastShownTime(activity)
        binding.viewPager.adapter = pagerAdapter
        binding.tabLayout.apply {
            setViewPager(binding.viewPager)
            setOnTabSelectListener(object : TabSelectListener {
                override fun onTabSelect(index: Int) {
                }

                override fun onTabClick(index: Int) {
                    EventTracker.instance.trackRingSubTabShow(channels[index].title())
                    Analytics.logEvent("k_ring_c", mapOf(Pair("tab", channels[index].title())))
                }
            })
        }
        viewModel = getFragmentViewModel(RingViewModel::class.java)
        // An empty list never replaces the current channels; unless a load is still running, it
        // sets the state to ERROR, which the load-state observer below turns into the error view.
        viewModel.getChannels().observe(viewLifecycleOwner) {
            if (it.isNotEmpty()) {
                channels = it
                pagerAdapter.notifyDataSetChanged()
                binding.tabLayout.notifyDataSetChanged()
            } else if (viewModel.getLoadState().value != LoadState.LOADING) {
                viewModel.getLoadState().value = LoadState.ERROR
            }
        }
        // LOADING, COMPLETED and ERROR map to the three state-layout views, and any other value
        // leaves the views as they are.
        viewModel.getLoadState().observe(viewLifecycleOwner) {
            when (it) {
                LoadState.INIT -> viewModel.loadChannels()
                LoadState.LOADING -> binding.stateLayout.showLoading()
                LoadState.COMPLETED -> binding.stateLayout.showContent()
                LoadState.ERROR -> binding.stateLayout.showError()
                else -> {
                }
            }
        }
        binding.stateLayout.setOnErrorClicked {
            viewModel.loadChannels()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding.stateLayout.removeAllViews()
    }

    override fun onPause() {
        super.onPause()
        RingPlayer.instance.pause()
    }

    override fun onResume() {
        super.onResume()
        EventTracker.instance.trackRingTabShow()
        Analytics.logEvent("te_in", "te_in_rg", "n_in_tab_ring")
    }



    /**
     * Holds the fragment rather than a copy of its list, so the item count, titles and created
     * pages follow the latest channels assignment once notifyDataSetChanged runs.
     */
    private class RingPagerAdapter(private val fragment: RingFragment, private val contact: RingContact) :
        FragmentStateAdapter(fragment), SlidingTabLayout.TabTitleProvider {

        /**
         * Each page is built from the channel's id and the contact this fragment was given.
         */
        override fun createFragment(position: Int): Fragment = RingChannelFragment(
            fragment.channels[position].channelId(), contact
        )

        override fun getItemCount(): Int = fragment.channels.size

        override fun getPageTitle(position: Int): CharSequence {
            return fragment.channels[position].title()
        }
    }
	companion object{
        private const val KEY_STATUS_BAR_PADDING = "hasStatusBarPadding"
        private const val KEY_CONTACT = "ringContact"

        // Updates the channel refresh time when more than a second has passed since the last one.
        fun updateLastShownTime(activity:Activity){
            val currentTimeMillis = System.currentTimeMillis()

            // With refreshTime at 5000 ms, a call at 5800 leaves it unchanged, while one at 6200
            // sets it to the current time. The clock is read again here rather than reusing
            // currentTimeMillis, so the stored value can be slightly later.
            if ((currentTimeMillis - RingChannelFragment.refreshTime) > (1 * 1000L)) {
                RingChannelFragment.refreshTime = System.currentTimeMillis()
            }
        }
	}
}
