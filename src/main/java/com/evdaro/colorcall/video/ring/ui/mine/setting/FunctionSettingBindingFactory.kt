/*
 * Binds FragmentFunctionSettingBinding to the fragment's current view; requireView() throws if the
 * fragment has no view.
 */
package com.evdaro.colorcall.video.ring.ui.mine.setting

import androidx.fragment.app.Fragment
import com.ads.sdk.FragmentFunctionSettingBinding

object FunctionSettingBindingFactory : (Fragment) -> FragmentFunctionSettingBinding {
    override fun invoke(fragment: Fragment): FragmentFunctionSettingBinding {
        return FragmentFunctionSettingBinding.bind(fragment.requireView())
    }
}
