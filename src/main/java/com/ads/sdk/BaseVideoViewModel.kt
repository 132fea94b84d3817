package com.ads.sdk

import androidx.lifecycle.MutableLiveData
import com.evdaro.colorcall.video.ring.bean.LoadState
import com.evdaro.colorcall.video.ring.retrofit.entity.Category
import com.evdaro.colorcall.video.ring.retrofit.entity.VideoItem

/** A category's video list as the grid and the feed read it (CategoryViewModel is this class). */
abstract class BaseVideoViewModel : BaseViewModel() {
    abstract fun getVideoLiveData(): MutableLiveData<List<VideoItem>>
    abstract fun getAdLiveData(): MutableLiveData<List<VideoItem>>
    abstract fun getHasMoreLiveData(): MutableLiveData<Boolean>
    abstract fun getStateLiveData(): MutableLiveData<LoadState>

    private var enterPreview = true

    /** False while the feed shows its call-show preview, so a second tap does not open it again. */
    fun canEnterPreview() = enterPreview

    fun setCanEnterPreview(value: Boolean) {
        enterPreview = value
    }

    abstract fun loadVideos(category: Category, refresh: Boolean = false, isActiveRefresh: Boolean = false)
}
