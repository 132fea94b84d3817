package com.ads.sdk

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.evdaro.colorcall.video.ring.retrofit.entity.Category

/**
 * Tells the lists of a local category (favourites, recents) that its content changed.
 */
object CategoryEvents {
    val instance: CategoryEvents get() = this

    private val changed = MutableLiveData<Category>()
    val events: LiveData<Category> get() = changed

    fun post(category: Category) {
        changed.postValue(category)
    }
}
