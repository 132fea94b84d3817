package com.ads.sdk

import androidx.lifecycle.MutableLiveData
import com.evdaro.colorcall.video.ring.bean.LoadState
import com.evdaro.colorcall.video.ring.retrofit.entity.Category
import io.reactivex.disposables.Disposable

/** The online picker's categories: onAction loads them from the server, again after an error. */
class PreviewViewModel : BaseViewModel() {
    val loadState = MutableLiveData(LoadState.INIT)
    var categories: List<Category> = emptyList()
        private set
    private var request: Disposable? = null

    fun onAction() {
        // A load already in flight is not started a second time.
        if (loadState.value == LoadState.LOADING) return
        loadState.value = LoadState.LOADING
        request = RetrofitClient.instance.ringService.categoryList()
            .subscribeOn(SchedulerProvider.get())
            .subscribe({
                // categories is set even when the reply is not a success.
                categories = it.categories.orEmpty()
                loadState.postValue(if (it.isSuccess()) LoadState.COMPLETED else LoadState.ERROR)
            }) { loadState.postValue(LoadState.ERROR) }
    }

    override fun onCleared() {
        // Drops a pending reply once the model is cleared.
        request?.dispose()
    }
}
