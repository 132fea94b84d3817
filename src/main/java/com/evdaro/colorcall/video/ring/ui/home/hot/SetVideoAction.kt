package com.evdaro.colorcall.video.ring.ui.home.hot

import com.evdaro.colorcall.video.ring.retrofit.entity.VideoItem

/**
 * 设置视频操作
 */
class SetVideoAction(
    private val fragment: VideoPlayFragment,
    private val item: VideoItem
) : () -> Unit {
    /**
     * Applies the item's wallpaper with no contact or VIP check.
     */
    override fun invoke() {
        applyWallpaperOf(fragment, item)
    }
}
