package com.ads.sdk

import android.content.Context
import java.io.File

/**
 * Where a video lives once downloaded (files/videos/<md5 of the url>.mp4), and the download that
 * puts it there. The callbacks run on the main thread.
 */
object VideoDownloader {
    fun getLocalPath(context: Context, url: String): String = localPath(context, "videos", url, ".mp4")

    fun download(url: String, path: String, onSuccess: (String) -> Unit, onError: (Throwable?) -> Unit) {
        // Creates files/videos or files/rings on first use.
        File(path).parentFile?.mkdirs()
        HttpDownloader.downloadFile(url, path) { ok ->
            if (ok) onSuccess(path) else {
                // A failed download leaves no partial file, so a later exists check cannot take it
                // as complete.
                File(path).delete()
                // The cause is not passed on: onError always gets null here.
                onError(null)
            }
        }
    }

    /**
     * The same url always maps to the same file name, so the md5 keys the cache by url.
     */
    internal fun localPath(context: Context, folder: String, url: String, ext: String): String =
        File(File(context.filesDir, folder), Md5Util.md5(url) + ext).path
}

/** The same for ringtones: files/rings/<md5 of the url>.mp3. */
object RingDownloader {
    fun getLocalPath(context: Context, url: String): String = VideoDownloader.localPath(context, "rings", url, ".mp3")

    fun download(url: String, path: String, onSuccess: (String) -> Unit, onError: (Throwable?) -> Unit) =
        VideoDownloader.download(url, path, onSuccess, onError)
}
