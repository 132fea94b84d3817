package com.ads.sdk

import com.evdaro.colorcall.video.ring.bean.HadSetVideoRing
import org.litepal.LitePal

/**
 * The rewards already earned, one HadSetVideoRing row per id (type 1 video, 2 ring, 3 wallpaper):
 * an item recorded with its type skips its reward step.
 */
object RecordStore {
    fun isSet(record: HadSetVideoRing): Boolean =
        LitePal.isExist(HadSetVideoRing::class.java, "videoId = ? AND type = ?", record.videoId, record.type.toString())

    fun record(record: HadSetVideoRing) {
        // Updates the row with the same videoId whatever its type, so one id keeps a single row.
        record.saveOrUpdate("videoId = ?", record.videoId)
    }
}
