package com.ads.sdk

/**
 * The video set as live wallpaper (SettingsStore's current wallpaper id) and the lists that mark
 * it, registered under a token so that a list can drop all of its listeners at once.
 */
object WallpaperStore {
    private val listeners = mutableListOf<Pair<String, (String, String) -> Unit>>()

    fun saveWallpaperId(videoId: String) {
        val old = SettingsStore.currentWallpaperVideoId
        SettingsStore.currentWallpaperVideoId = videoId
        listeners.toList().forEach { it.second(old, videoId) }
    }

    fun addListener(token: String, listener: (String, String) -> Unit) {
        listeners += token to listener
    }

    fun removeListener(token: String) {
        listeners.removeAll { it.first == token }
    }
}
