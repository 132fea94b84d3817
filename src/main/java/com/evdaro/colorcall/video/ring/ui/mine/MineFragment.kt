/*
 * A tab fragment that calls MainViewModel.updateState(false) both when its data is set up and on
 * every resume. On resume it also logs a tab-entry event and makes the status bar transparent.
 */
package com.evdaro.colorcall.video.ring.ui.mine

import android.graphics.Color
import com.ads.sdk.Analytics
import com.ads.sdk.MainViewModel
import com.ads.sdk.StatusBarHelper
import com.evdaro.colorcall.video.ring.base.BaseFragment
import com.evdaro.colorcall.video.rainbow.R

class MineFragment : BaseFragment(R.layout.fragment_mine) {
    override fun initData() {
        MainViewModel.updateState(false)
    }

    override fun onResume() {
        MainViewModel.updateState(false)
        super.onResume()

        Analytics.logEvent("te_in", "te_in_me", "n_in_tab_mine")
        StatusBarHelper.setStatusBarColor(requireActivity(), Color.TRANSPARENT)
    }
}
