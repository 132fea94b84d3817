package com.ads.sdk

import com.evdaro.colorcall.video.ring.retrofit.entity.VideoItem

/** The placeholder row that marks an ad slot in a video list (ads are off, so lists hold none). */
object AdItemFactory {
    private val AD = VideoItem("ad", "", "", source = VideoItem.SRC_LOCAL)

    fun create(): VideoItem = AD
}
