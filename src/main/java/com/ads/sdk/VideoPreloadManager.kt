package com.ads.sdk

import android.content.Context
import java.io.File

/**
 * Downloads the videos next to the one playing, so that they play from the local file. Tasks run
 * one at a time, nearest to the current page first; scrolling pauses them. getPlayUrl gives the
 * local file once a video is fully downloaded, else the url itself.
 */
class VideoPreloadManager private constructor(private val context: Context) {
    private class Task(val url: String, val position: Int)

    /**
     * Keyed by url, so each url is queued once. Insertion order breaks ties in next's distance
     * pick.
     */
    private val tasks = LinkedHashMap<String, Task>()
    /**
     * Urls finished in this process, checked before the file system.
     */
    private val done = HashSet<String>()
    /**
     * The one url downloading now, or null when idle.
     */
    private var running: String? = null
    private var paused = false
    private var current = 0

    fun addPreloadTask(url: String, position: Int) {
        if (url.isEmpty() || isCached(url) || tasks.containsKey(url)) return
        tasks[url] = Task(url, position)
        next()
    }

    fun removePreloadTask(url: String) {
        // A download already running is not stopped by this.
        tasks.remove(url)
    }

    fun removeAllPreloadTask() {
        tasks.clear()
    }

    /** While the pages move, no new download starts. */
    fun pausePreload(position: Int, isReverse: Boolean) {
        paused = true
        // Records the page, so the next pick measures distance from here.
        current = position
    }

    fun resumePreload(position: Int, isReverse: Boolean) {
        paused = false
        current = position
        next()
    }

    fun getPlayUrl(url: String): String {
        val path = VideoDownloader.getLocalPath(context, url)
        return if (isCached(url)) path else url
    }

    fun release() {
        // Clears the queue but leaves a running download and done. The instance stays for reuse.
        tasks.clear()
        paused = false
    }

    private fun isCached(url: String): Boolean =
        running != url && (url in done || File(VideoDownloader.getLocalPath(context, url)).exists())

    private fun next() {
        if (paused || running != null) return
        // Picks the task nearest the current page. With current 5, tasks at 7 and 4 pick 4
        // (distance 1).
        val task = tasks.values.minByOrNull { Math.abs(it.position - current) } ?: return
        tasks.remove(task.url)
        running = task.url
        VideoDownloader.download(task.url, VideoDownloader.getLocalPath(context, task.url), {
            done += task.url
            // Cleared before next(), so the chain moves on to the following task.
            running = null
            next()
        }, {
            // A failed url is not retried unless it is added again.
            running = null
            next()
        })
    }

    companion object {
        @Volatile
        private var instance: VideoPreloadManager? = null

        @JvmStatic
        fun getInstance(context: Context): VideoPreloadManager =
            instance ?: synchronized(this) {
                // Holds only the application context, so the singleton keeps no activity alive.
                instance ?: VideoPreloadManager(context.applicationContext).also { instance = it }
            }
    }
}
