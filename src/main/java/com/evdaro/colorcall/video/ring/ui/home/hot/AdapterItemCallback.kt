package com.evdaro.colorcall.video.ring.ui.home.hot

class AdapterItemCallback(private val fragment: VideoPlayFragment) : (Boolean) -> Unit {
    /**
     * On failure nothing happens; on success the item at the current pager position is applied.
     */
    override fun invoke(success: Boolean) {
        if (success) {
            val adapter = fragment.getAdapter()
            val currentPos = fragment.getCurrentPosition()
            val item = adapter.getVideoItem(currentPos)
            fragment.applyVideoRing(item)
        }
    }
}
