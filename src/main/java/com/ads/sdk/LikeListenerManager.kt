package com.ads.sdk

import com.evdaro.colorcall.video.ring.retrofit.entity.VideoItem

/**
 * The in-memory like store: which videos the user liked in this run, and the lists that show
 * them, registered under a token so that a list can drop all of its listeners at once.
 */
object LikeListenerManager {
    /**
     * Held only in memory, so likes are gone when the process ends.
     */
    private val liked = HashSet<String>()
    private val listeners = mutableListOf<Pair<String, (String, Boolean) -> Unit>>()

    fun isLiked(video: VideoItem): Boolean = video.itemId in liked

    fun setLiked(videoId: String, isLiked: Boolean) {
        if (isLiked) liked += videoId else liked -= videoId
        // Iterates a copy, so a listener may add or remove listeners while being called.
        listeners.toList().forEach { it.second(videoId, isLiked) }
    }

    fun addListener(token: String, listener: (String, Boolean) -> Unit) {
        listeners += token to listener
    }

    fun removeListener(token: String) {
        listeners.removeAll { it.first == token }
    }
}
