/*
 * Persists through LitePal a record that a video id was applied, tagged with the video, ring or
 * wallpaper type code; videoId must be unique.
 */
package com.evdaro.colorcall.video.ring.bean

import androidx.annotation.Keep
import org.litepal.annotation.Column
import org.litepal.crud.LitePalSupport

@Keep
class HadSetVideoRing(
    @Column(unique = true)
    val videoId: String,
    val type: Int
) : LitePalSupport() {
    companion object {
        const val video = 1
        const val ring = 2
        const val wallpaper = 3
    }
}
