package com.ads.sdk

import android.content.Context
import java.io.File

/**
 * Where the tracks split out of a media file go: files/Media/audio and files/Media/video, named
 * after the source file.
 */
object MediaFileUtil {
    fun getAudioPath(context: Context, src: String): String = outPath(context, "audio", src)

    fun getVideoPath(context: Context, src: String): String = outPath(context, "video", src)

    private fun outPath(context: Context, kind: String, src: String): String {
        val dir = File(context.filesDir, "Media/$kind")
        // Creates missing folders on each call; its result is not checked.
        dir.mkdirs()
        // e.g. /a/b/clip.mp4 gives files/Media/audio/clip.mp4; same-named sources share one path.
        return File(dir, File(src).name).path
    }
}
