package com.ads.sdk

import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import com.milavia.mango.video.entity.Video

/** Helpers for the video part's lists and players. */
object VideoUtils {
    /** One list ad row follows this many videos when ads are on. */
    private const val VIDEOS_PER_AD = 4

    @JvmStatic
    fun removeFromParent(view: View?) {
        (view?.parent as? ViewGroup)?.removeView(view)
    }

    /** The list as shown: with ads on, an ad row after every [VIDEOS_PER_AD] videos. */
    @JvmStatic
    fun processList(videos: List<Video>): List<Video> = if (SpHelper.isAdEnabled()) withAds(videos) else videos

    /** Tiny videos with a draw-ad page after every [VIDEOS_PER_AD] videos. */
    @JvmStatic
    fun insertDrawAds(videos: List<Video>): List<Video> = withAds(videos)

    private fun withAds(videos: List<Video>): List<Video> = videos.chunked(VIDEOS_PER_AD)
        .flatMap { if (it.size == VIDEOS_PER_AD) it + Video.createAdVideo() else it }

    /** A video from a content source (it has a source id): its plays go into the play record. */
    @JvmStatic
    fun isSourceVideo(video: Video): Boolean = !TextUtils.isEmpty(video.sourceId)

    /** The source line shown over a tiny video. */
    @JvmStatic
    fun buildSource(video: Video): String = "#${video.sourceId ?: ""}"
}
