package com.ads.sdk

import com.evdaro.colorcall.video.ring.bean.RingContact
import com.evdaro.colorcall.video.ring.retrofit.entity.VideoItem

/**
 * What a feed video or a wallpaper already is: the call show of all calls or of a contact, or the
 * live wallpaper.
 */
object VideoStateUtils {
    fun isRingSet(video: VideoItem): Boolean = isCallShow(video.itemId)

    /**
     * A wallpaper item is matched by its categoryId against the current ring id.
     */
    fun isCallShowSet(item: WPListItem): Boolean = isCallShow(item.categoryId)

    /**
     * The default contact follows the all-calls ring. Any other contact compares its own
     * videoRingId.
     */
    fun isRingSetFor(video: VideoItem, contact: RingContact): Boolean =
        if (contact.isDefaultContact) isRingSet(video) else video.itemId == contact.videoRingId

    fun isWallpaperSet(video: VideoItem): Boolean = isWallpaper(video.itemId)

    fun isWallpaperSet(item: WPListItem): Boolean = isWallpaper(item.categoryId)

    private fun isCallShow(id: String) = id == RingtoneUtils.currentRingId

    /**
     * Compared with the current live wallpaper's video id.
     */
    private fun isWallpaper(id: String) = id == SettingsStore.currentWallpaperVideoId
}
