package com.evdaro.colorcall.video.ring.ui.home.hot

import org.greenrobot.eventbus.EventBus

import com.evdaro.colorcall.video.ring.bean.HadSetVideoRing
import com.evdaro.colorcall.video.ring.retrofit.entity.VideoItem

/**
 * 设置铃声成功操作
 */
class SetRingSuccessAction(
    private val fragment: VideoPlayFragment,
    private val item: VideoItem
) : () -> Unit {
    /**
     * The pending flag is set before the wallpaper is applied, and the event is posted last with
     * type 3.
     */
    override fun invoke() {
        fragment.setRingSetPending(true)
        applyWallpaperOf(fragment, item)
        EventBus.getDefault().post(HadSetVideoRing(item.itemId, 3))
    }
}
