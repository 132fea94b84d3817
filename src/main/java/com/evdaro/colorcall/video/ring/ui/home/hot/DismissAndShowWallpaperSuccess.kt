package com.evdaro.colorcall.video.ring.ui.home.hot

import com.ads.sdk.PayManager
import com.evdaro.colorcall.video.ring.dialog.SettingVideoSuccessDialog
import com.evdaro.colorcall.video.ring.retrofit.entity.VideoItem

/**
 * 关闭弹窗，校验通过后应用该视频
 */
class DismissAndShowWallpaperSuccess(
    private val dialog: SettingVideoSuccessDialog,
    private val fragment: VideoPlayFragment,
    private val item: VideoItem
) : () -> Unit {
    /**
     * The dialog closes before the VIP check; call show is applied only when the callback reports
     * true.
     */
    override fun invoke() {
        dialog.close()
        PayManager.requireVip(dialog.requireContext(),"setting_call_show_wp_suc"){
            if (it){
                fragment.checkAndApplyCallShow(item)
            }
        }
    }
}
