package com.ads.sdk

import android.content.Context

/** Turns a video path into what the player opens: a preloaded local copy of a url when there is one. */
class VideoUrlResolver private constructor(private val context: Context) {
    fun resolve(path: String): String =
        if (path.startsWith("http")) VideoPreloadManager.getInstance(context).getPlayUrl(path) else path

    companion object {
        fun create(context: Context) = VideoUrlResolver(context)
    }
}
