package com.ads.sdk

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.evdaro.colorcall.video.ring.bean.LoadState
import com.evdaro.colorcall.video.ring.retrofit.entity.Category
import com.evdaro.colorcall.video.ring.retrofit.entity.VideoItem
import org.litepal.LitePal

/**
 * The local categories' lists from LitePal: favourites newest first; the default (used videos) and
 * recent categories read the recent list. One page only; reloads when VideoItem posts its category.
 */
class FavoriteViewModel : BaseVideoViewModel() {
    private val videoLiveData = MutableLiveData(emptyList<VideoItem>())
    private val hasMoreLiveData = MutableLiveData(false)
    private val stateLiveData = MutableLiveData(LoadState.INIT)
    private var category: Category? = null
    /**
     * Reloads for the category shown, or for recent while default shows, since both read the
     * recent list.
     */
    private val onChanged = Observer<Category> { if (it == category || category == Category.getDefaultCategory() && it == Category.getRecentCategory()) loadVideos(category!!) }

    init {
        // observeForever has no owner, so onCleared must remove it or the observer outlives this
        // model.
        CategoryEvents.events.observeForever(onChanged)
    }

    override fun getVideoLiveData() = videoLiveData
    override fun getAdLiveData() = videoLiveData
    override fun getHasMoreLiveData() = hasMoreLiveData
    override fun getStateLiveData() = stateLiveData

    override fun loadVideos(category: Category, refresh: Boolean, isActiveRefresh: Boolean) {
        this.category = category
        val list = if (category == Category.getFavoriteCategory()) {
            LitePal.where("favorite != 0").order("favorite DESC").find(VideoItem::class.java)
        } else {
            // Rows with the same recent stamp fall back to the newer id.
            LitePal.where("recent != 0").order("recent DESC, id DESC").find(VideoItem::class.java)
        }
        videoLiveData.value = list
        stateLiveData.value = LoadState.COMPLETED
    }

    override fun onCleared() {
        CategoryEvents.events.removeObserver(onChanged)
    }
}
