package com.ads.sdk

import com.evdaro.colorcall.video.ring.bean.RingContact
import com.evdaro.colorcall.video.ring.retrofit.entity.VideoItem

/** What a video already is: the call show of all calls or of a contact, or the live wallpaper. */
object VideoStateUtils {
    fun isRingSet(video: VideoItem): Boolean = video.itemId == RingtoneUtils.currentRingId

    fun isRingSetFor(video: VideoItem, contact: RingContact): Boolean =
        if (contact.isDefaultContact) isRingSet(video) else video.itemId == contact.videoRingId

    fun isWallpaperSet(video: VideoItem): Boolean = video.itemId == SettingsStore.currentWallpaperVideoId
}
