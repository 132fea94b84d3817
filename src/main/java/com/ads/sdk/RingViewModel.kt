package com.ads.sdk

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.evdaro.colorcall.video.rainbow.R
import com.evdaro.colorcall.video.ring.App
import com.evdaro.colorcall.video.ring.bean.LoadState
import io.reactivex.schedulers.Schedulers

/**
 * The ring tabs: the content server's ring channels, then the local "recent" and "favorite" lists.
 * The list has no value until a load succeeds; the state starts as INIT.
 */
class RingViewModel : BaseViewModel() {
    private val channels = MutableLiveData<List<RingChannel>>()
    private val loadState = MutableLiveData(LoadState.INIT)

    fun getChannels(): LiveData<List<RingChannel>> = channels

    /**
     * This is returned as MutableLiveData, so callers can set the state as well.
     */
    fun getLoadState(): MutableLiveData<LoadState> = loadState

    fun loadChannels() {
        // Set directly, so this must be called on the main thread. The later updates are posted
        // from the io thread.
        loadState.value = LoadState.LOADING
        RetrofitClient.instance.ringService.getRingChannels()
            .subscribeOn(Schedulers.io())
            .subscribe({
                val remote = it.channels()
                // An empty remote list counts as an error, so the local tabs never show on their
                // own.
                if (it.isSuccess() && !remote.isNullOrEmpty()) {
                    // Remote channels come first, then recent and favorite. The local titles are
                    // read from the app's strings at each load.
                    channels.postValue(remote + localChannels())
                    loadState.postValue(LoadState.COMPLETED)
                } else {
                    // A failed request and an unsuccessful answer both end in ERROR, and the last
                    // channel list is kept.
                    loadState.postValue(LoadState.ERROR)
                }
            }, { loadState.postValue(LoadState.ERROR) })
    }

    private fun localChannels() = listOf(
        RingChannel("recent", App.application.getString(R.string.ring_channel_recent)),
        RingChannel("favorite", App.application.getString(R.string.ring_channel_favorite))
    )
}
