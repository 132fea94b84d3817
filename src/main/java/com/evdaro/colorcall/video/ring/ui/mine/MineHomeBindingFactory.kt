/*
 * Binds FragmentMineHomeBinding to the fragment's existing view; requireView() throws if there is
 * no view.
 */
package com.evdaro.colorcall.video.ring.ui.mine

import androidx.fragment.app.Fragment
import com.ads.sdk.FragmentMineHomeBinding

object MineHomeBindingFactory : (Fragment) -> FragmentMineHomeBinding {
    override fun invoke(fragment: Fragment): FragmentMineHomeBinding {
        return FragmentMineHomeBinding.bind(fragment.requireView())
    }
}
