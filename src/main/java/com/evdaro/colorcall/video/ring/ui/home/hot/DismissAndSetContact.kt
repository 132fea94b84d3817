package com.evdaro.colorcall.video.ring.ui.home.hot

import com.evdaro.colorcall.video.ring.dialog.SettingVideoSuccessDialog
import com.evdaro.colorcall.video.ring.retrofit.entity.VideoItem

/**
 * 关闭弹窗，若为默认联系人则应用该视频
 */
class DismissAndSetContact(
    private val dialog: SettingVideoSuccessDialog,
    private val fragment: VideoPlayFragment,
    private val item: VideoItem
) : () -> Unit {
    /**
     * The dialog always closes first; the wallpaper is applied only when the ring contact is the
     * default one.
     */
    override fun invoke() {
        dialog.close()
        val contact = getRingContactOf(fragment)
        if (contact.isDefaultContact) {
            applyWallpaperOf(fragment, item)
        }
    }
}
