/*
 * Pages a category's videos from the ring service into LiveData that the list UI observes: a video
 * list, an ad-feed list, a has-more flag and a load state. loadVideos blocks overlapping requests
 * with the loading flag and picks one of two paging schemes by category source. On success it
 * hands each page to updateList, which marks favorites from the LitePal database and then replaces
 * or appends both lists. insertAds can put an ad item after every size items, continuing the count
 * from the previous page.
 */
package com.ads.sdk

import androidx.lifecycle.MutableLiveData

import com.evdaro.colorcall.video.ring.bean.LoadState
import com.evdaro.colorcall.video.ring.retrofit.entity.Category
import com.evdaro.colorcall.video.ring.retrofit.entity.VideoItem
import org.litepal.LitePal

open class VideoListViewModel : BaseVideoViewModel() {

    private var page = 0
    private var loading = false
    /**
     * Selects 10 instead of 20 items per request for the mango source, and 3 instead of 4 as the
     * list ad spacing.
     */
    var largePage = false
    private val stateLiveData = MutableLiveData(LoadState.INIT)
    private val videoLiveData = MutableLiveData(emptyList<VideoItem>())
    private val adLiveData = MutableLiveData(emptyList<VideoItem>())
    private val hasMoreLiveData = MutableLiveData(true)

    override fun getVideoLiveData() = videoLiveData
    override fun getAdLiveData() = adLiveData
    override fun getHasMoreLiveData() = hasMoreLiveData
    override fun getStateLiveData() = stateLiveData

    /**
     * @param isRefresh Whether loading starts again from the first page
     * @param isReset Whether the has-more state is reset before loading
     */
    override fun loadVideos(category: Category, isRefresh: Boolean, isReset: Boolean) {
        if (isReset) {
            getHasMoreLiveData().setValue(true)
        }
        // Nothing is requested when the id is empty, the last page reported no more, or a request
        // is in flight; the state LiveData then stays unchanged.
        if (category.categoryId.isNotEmpty() && getHasMoreLiveData().getValue() == true && !loading) {
            loading = true
            if (isRefresh) page = 0

            if (category.source == VideoItem.SRC_MANGO) {
                val pageSize = if (largePage) 10 else 20
                RetrofitClient.instance.ringService.relevantVideoList(
                    category.categoryId,
                    page,
                    pageSize
                )
                    .subscribeOn(SchedulerProvider.get())
                    .observeOn(SchedulerProvider.get())
                    .subscribe({ response->
                        loading = false
                        if (response.isSuccess()) {
                            page++
                            val list = response.videos
                            // page is already incremented, so with pageSize 20 after the third
                            // page there is more only if total exceeds 60 and the page was
                            // non-empty.
                            getHasMoreLiveData().postValue(list.isNotEmpty() && pageSize * page < response.total)
                            updateList(list, isRefresh, isReset)
                            getStateLiveData().postValue(LoadState.COMPLETED)
                        } else {
                            getStateLiveData().postValue(LoadState.ERROR)
                        }
                    }) { _->
                        loading = false
                        getStateLiveData().postValue(LoadState.ERROR)
                    }
            } else {
                // Without a targetId this source cannot be queried, so the call ends in ERROR and
                // releases the loading flag.
                if (category.targetId == null) {
                    loading = false
                    getStateLiveData().postValue(LoadState.ERROR)
                    return
                }
                if (isRefresh) {
                    // setCategoryPage below records the page just loaded, or -1 once the service
                    // reports no more, so a refresh resumes one past that value, which is page 0
                    // after the end.
                    page = SettingsStore.instance.getCategoryPage(category.categoryId) + 1
                }
                RetrofitClient.instance.ringService.categoryVideoList(category.targetId, page)
                    .subscribeOn(SchedulerProvider.get())
                    .observeOn(SchedulerProvider.get())
                    .subscribe({ response->
                        loading = false
                        if (response.isSuccess()) {
                            getHasMoreLiveData().postValue(response.hasMore)
                            SettingsStore.instance.setCategoryPage(category.categoryId, if (response.hasMore) page else -1)
                            page++
                            val list = response.videos
                            updateList(list, isRefresh, isReset)

                            getStateLiveData().postValue(LoadState.COMPLETED)
                        } else {
                            getStateLiveData().postValue(LoadState.ERROR)
                        }
                    }) { _->
                        loading = false
                        getStateLiveData().postValue(LoadState.ERROR)
                    }
            }
        }
    }

    fun markFavorites(list: List<VideoItem>) {
        for (item in list) {
            // One LitePal existence query per item, matching its itemid against rows with a
            // non-zero favorite.
            item.setFavorite(LitePal.isExist(VideoItem::class.java,
                "favorite != 0 AND itemid = ?",
                item.itemId
            ))
        }
    }

    fun isFeedAdEnabled() = false
    fun isListAdEnabled() = false

    fun updateList(list: List<VideoItem>, isRefresh: Boolean, isReset: Boolean) {
        markFavorites(list)
        val videos = videoLiveData.getValue()
        val ad = adLiveData.getValue()
        val size = if (largePage) 3 else 4
        if (isRefresh) {
            // Both LiveData are cleared before the new page is posted.
            if (!videos.isNullOrEmpty()) videoLiveData.postValue(emptyList())
            if (!ad.isNullOrEmpty()) adLiveData.postValue(emptyList())
            videoLiveData.postValue(if (isListAdEnabled()) insertAds(videos, size, list, isReset) else list)
            adLiveData.postValue(if (isFeedAdEnabled()) insertAds(ad, 4, list, isReset) else list)
        } else {
            // Appends the new page to the values read at the start, which begin as empty lists.
            videoLiveData.postValue(videos!! + (if (isListAdEnabled()) insertAds(videos, size, list, isReset) else list))
            adLiveData.postValue(ad!! + (if (isFeedAdEnabled()) insertAds(ad, 4, list, isReset) else list))
        }
    }

    companion object {

        /**
         * Copies newPageList, adding an ad after each item whose count plus offset is a multiple
         * of size. Example: with size 4 and a list ending in an ad then 2 videos, offset is 2, so
         * ads follow the 2nd and 6th new items.
         */
        fun insertAds(list: List<VideoItem>?, size: Int, newPageList: List<VideoItem>, isReset: Boolean): List<VideoItem> {
            val result = ArrayList<VideoItem>()
            var index = 0
            // A reset, or an empty or null earlier list, starts the spacing from zero.
            val offset = if (list.isNullOrEmpty() || isReset) 0 else {
                val itr = list.listIterator(list.size)
                var lastAdIndex = -1
                while (itr.hasPrevious()) {
                    val item = itr.previous()
                    // An ad is recognised by an itemId equal to that of a freshly created ad item.
                    if (item.itemId == AdItemFactory.create().itemId) {
                        // After previous(), nextIndex is the index of the item just returned.
                        lastAdIndex = itr.nextIndex()
                        break
                    }
                }
                // Counts the items after the last ad; with no ad in the list the count is 0.
                if (lastAdIndex != -1) list.size - 1 - lastAdIndex else 0
            }
            for (item in newPageList) {
                index++
                result.add(item)
                if ((index + offset) % size == 0) {
                    result.add(AdItemFactory.create())
                }
            }
            return result
        }
    }
}
