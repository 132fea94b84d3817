package com.evdaro.colorcall.video.ring.ui.home.hot

import androidx.fragment.app.Fragment
import com.ads.sdk.VideoPlayBinding

/**
 * 从Fragment的根视图创建视图绑定
 */
object ViewBindingFactory : (Fragment) -> VideoPlayBinding {
    /**
     * requireView throws if the fragment has no view yet, so this must run after the view exists.
     */
    override fun invoke(fragment: Fragment): VideoPlayBinding {
        return VideoPlayBinding.bind(fragment.requireView())
    }
}
