/*
 * Holds the ring list, load state and paging flag for one channel page. The "recent" and favorite
 * channels are read from LitePal on an IO coroutine and posted in one go. Every other channel is
 * fetched page by page through RetrofitClient with RxJava, and each page is appended to the same
 * list object. loadChannel picks the path and loadMoreIfNeeded continues remote paging, while
 * isLoading, isRefreshing, page and hasMore keep fetches from overlapping and track how far paging
 * has gone.
 */
package com.evdaro.colorcall.video.ring.ui.ring.channel

import kotlinx.coroutines.Dispatchers

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import androidx.lifecycle.MutableLiveData

import com.ads.sdk.BaseViewModel
import com.ads.sdk.RetrofitClient
import com.ads.sdk.RingItem
import androidx.lifecycle.viewModelScope
import com.evdaro.colorcall.video.ring.bean.LoadState
import com.evdaro.colorcall.video.ring.retrofit.entity.RingDescData
import kotlinx.coroutines.launch
import org.litepal.LitePal

class RingChannelViewModel  : BaseViewModel() {
    private val channelList = MutableLiveData<MutableList<RingItem>>(mutableListOf())
    fun getChannels(): MutableLiveData<MutableList<RingItem>> {
        return channelList
    }
    fun getLoadState(): MutableLiveData<LoadState> {
        return loadState
    }
    fun getHasMore(): MutableLiveData<Boolean> {
        return hasMore
    }

    private val loadState = MutableLiveData(LoadState.LOADING)
    private val hasMore = MutableLiveData(true)
    private var isLoading = false
    private var page = 0
    private var isRefreshing = false


    /**
     * hasMore is posted, so its new value lands later on the main thread, while page and
     * isRefreshing change at once.
     */
    private fun resetState() {
        this.hasMore.postValue(true)
        this.page = 0
        this.isRefreshing = false
    }
    /**
     * refresh is not used here, and items are always appended.
     */
    private fun appendChannels(source:MutableList<RingItem>,item:List<RingDescData>,refresh: Boolean){
        source.addAll(item)
    }
    /**
     * The list is cleared in place and reposted so observers see it empty, then ERROR is posted.
     * isLoading is released here because an RxJava error ends the stream without calling the
     * completion callback.
     */
    private fun clearAndShowError() {
        resetState()
        isLoading=false
        channelList.value!!.let {
            it.clear()
            channelList.postValue(it)
        }
        loadState.postValue(LoadState.ERROR)
    }
    fun startRefresh(id: String) {
        // Returns at once while a fetch is in flight or a refresh has begun; isRefreshing is
        // cleared only by resetState.
        if (isLoading || isRefreshing) return
        page = 0
        isRefreshing = true
        fetchPage(id, true)
    }

    fun loadLocalChannels(id: String){
        viewModelScope.launch(Dispatchers.IO) {
            val ringEntities: List<RingDescData> =
                if ("recent" == id) {
                    LitePal.where("recent != 0").order("recent DESC, id DESC")
                        .find(
                            RingDescData::class.java
                        )
                } else {
                    LitePal.where("favorite != 0").order("favorite DESC")
                        .find(RingDescData::class.java)
                }
            // Posts a new list, as the shown one may only change on the main thread, and local
            // lists never page, so hasMore goes false.
            val result = ringEntities.toMutableList<RingItem>()
            getLoadState().postValue(LoadState.COMPLETED)
            getChannels().postValue(result)
            getHasMore().postValue(false)
        }
    }
    /**
     * The request runs on the IO scheduler and results arrive on the main thread, where the
     * current list is changed in place. isLoading is cleared by the completion callback or by
     * clearAndShowError.
     */
    private fun fetchPage(id: String, refresh: Boolean){
        isLoading = true
        RetrofitClient.instance.ringService
            .getRingList(id, page).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                if (it.isSuccess()) {
                    val item = it.ringList()
                    // A successful response with no ring list leaves the list and the state
                    // unchanged.
                    if (item != null) {
                        getLoadState().postValue(LoadState.COMPLETED)
                        val result : MutableList<RingItem> = getChannels().value!!
                        if (refresh)result.clear()
                        appendChannels(result,item,refresh)
                        // Keep paging while fewer rings are loaded than the reported total.
                        val count=result.count { it is RingDescData }
                        // With a total of 45 and 20 rings per page, counts of 20 and 40 move page
                        // to 1 and then 2, and a count of 45 posts hasMore false.
                        if (count < it.total()) {
                            page += 1
                        } else {
                            getHasMore().postValue(false)
                        }
                        getChannels().postValue(result)
                    }
                } else {
                    clearAndShowError()
                }
            }, {
                clearAndShowError()
            }) { isLoading = false }
        }

     fun loadMoreIfNeeded(channelId: String) {
        // Local channels never page, and a fetch already in flight blocks another one; hasMore
        // starts true and resetState sets it back to true.
        if (!RingChannelFragment.isRecentOrFavorite(channelId) && !isLoading) {
            if (hasMore.value!!) {
                fetchPage(channelId, false)
            }
        }
    }
    fun loadChannel(id: String) {
        if (RingChannelFragment.isRecentOrFavorite(id)) {
            loadLocalChannels(id)
        } else {
            // resetState clears isRefreshing first, so only a fetch already in flight can stop the
            // refresh that follows.
            resetState()
            startRefresh(id)
        }
    }
}
