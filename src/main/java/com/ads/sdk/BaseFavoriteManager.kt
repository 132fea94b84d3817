package com.ads.sdk

/** Tells the lists registered under a token that an item's favourite state changed. */
open class BaseFavoriteManager {
    private val listeners = mutableListOf<Pair<String, (String, Boolean) -> Unit>>()

    fun addListener(token: String, listener: (String, Boolean) -> Unit) {
        listeners += token to listener
    }

    fun removeListener(token: String) {
        listeners.removeAll { it.first == token }
    }

    fun updateFavoriteState(id: String, favorite: Boolean) {
        listeners.toList().forEach { it.second(id, favorite) }
    }
}
