package com.evdaro.colorcall.video.ring.ui.home.hot

import kotlinx.coroutines.CoroutineScope
import com.evdaro.colorcall.video.ring.retrofit.entity.VideoItem

/**
 * Invoking runs onlyRecent on the item; the scope argument is never used.
 */
class RecentVideoCoroutine(private val item: VideoItem) {
    operator fun invoke(scope: CoroutineScope) {
        item.onlyRecent()
    }
}
