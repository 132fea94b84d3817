/*
 * Applies a video's or ring's favorite state through updateFavoriteState right away, then persists
 * the item on the IO dispatcher in AppScope without waiting for the write.
 */
package com.ads.sdk

import kotlinx.coroutines.Dispatchers

import com.evdaro.colorcall.video.ring.retrofit.entity.RingDescData
import com.evdaro.colorcall.video.ring.retrofit.entity.VideoItem
import kotlinx.coroutines.launch

object FavoriteManager : BaseFavoriteManager() {

    fun saveFavorite(video: VideoItem) {
        updateFavoriteState(video.itemId, video.isFavorite())
        AppScope.launch(Dispatchers.IO) {
            video.storeFavorite()
        }
    }

    fun saveFavorite(ring: RingDescData) {
        updateFavoriteState(ring.ringId, ring.isFavorite())
        AppScope.launch(Dispatchers.IO) {
            ring.storeFavorite()
        }
    }
}
