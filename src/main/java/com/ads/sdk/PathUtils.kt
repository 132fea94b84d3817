package com.ads.sdk

import com.evdaro.colorcall.video.ring.App
import java.io.File

/** Ring paths as compared across the app: a ring's web address stands for the file it downloads to. */
object PathUtils {
    /**
     * URLs map to their download file and other paths are made absolute, so both forms compare
     * equal.
     */
    fun normalize(path: String): String =
        if (path.startsWith("http://") || path.startsWith("https://")) RingDownloader.getLocalPath(App.application, path)
        else File(path).absolutePath
}
