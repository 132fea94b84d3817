/*
 * Builds a category's wallpaper items locally, without any request, and publishes them through
 * LiveData, optionally with ad placeholders mixed in. loadCategory makes 201 items for video
 * categories and 179 otherwise, posts them to ringList, then sets loadState to COMPLETED. With
 * insertAds set, insertAdEvery continues the ad spacing from the list already shown.
 */
package com.ads.sdk

import androidx.lifecycle.MutableLiveData
import com.evdaro.colorcall.video.rainbow.R
import com.evdaro.colorcall.video.ring.App
import com.evdaro.colorcall.video.ring.bean.LoadState

/** A wallpaper category's items, built here: their files are under wallpaper/ of the content server. */
open class RingCategoryViewModel : BaseViewModel() {
    val ringList = MutableLiveData<List<WPListItem>>(emptyList())
    var loadState = MutableLiveData(LoadState.INIT)
    val hasMore = MutableLiveData(true)
    var insertAds: Boolean = false;
    fun loadCategory(category: RingCategory, refresh: Boolean) {
        val data: MutableList<WPListItem> = ArrayList()
        val pageSize: Int = if (category.isVideo) 201 else 179
        addRingItems(data, category, pageSize)
        postRings(data)
        loadState.value = LoadState.COMPLETED
    }

    private fun postRings(data: List<WPListItem>) {
        val oldList: List<WPListItem>? = ringList.value
        // Setting an empty list first makes observers see a reset before the new page arrives.
        if (oldList != null && !oldList.isEmpty()) {
            ringList.value = emptyList<WPListItem>()
        }
        // The result holds only the new items; the old list is used only to find where its last ad
        // sits.
        ringList.value = if (insertAds) insertAdEvery(oldList, 4, data) else data
    }

    private fun addRingItems(data: MutableList<WPListItem>, ringCategory: RingCategory, pageSize: Int) {
        val base = App.application.getString(R.string.content_base_url) + "wallpaper/"
        for (i in 1..pageSize) {
            val id = "id_" + i + "_" + ringCategory.categoryId
            // For category c1 and i=3, a video item gets c1/video3.mp4 with preview c1/img3.jpg,
            // and an image item gets c1/img3.jpg with c1/thumb_img3.jpg.
            val ringUrl = if (ringCategory.isVideo) ringCategory.categoryId + "/video" + i + ".mp4" else ringCategory.categoryId + "/img" + i + ".jpg"

            val mockImgUrl = if (ringCategory.isVideo) ringCategory.categoryId + "/img" + i + ".jpg" else ringCategory.categoryId + "/thumb_img" + i + ".jpg"
            data.add(WPListItem(id, base + ringUrl, base + mockImgUrl))
        }
    }

    companion object {
        /**
         * 每隔 spaceNum 项插入一条广告数据
         * @param viewList 当前列表，据其末尾广告的位置续接间隔
         */
        fun insertAdEvery(
            viewList: List<WPListItem>?,
            spaceNum: Int,
            newPageList: List<WPListItem> //新页不为null
        ): List<WPListItem> {
            val result: MutableList<WPListItem> = ArrayList()

            //当前列表最后一条广告之后的项数
            var adNum = 0
            if (!viewList.isNullOrEmpty()) {
                val lastIndex = viewList.size - 1
                for (adIndex in lastIndex downTo 0) {
                    // An ad is any item whose categoryId matches a new EmptyAdItem's; if none is
                    // found, adNum stays 0.
                    if ((viewList[adIndex].categoryId == EmptyAdItem.create().categoryId)) { //从尾部查找，找到即停
                        adNum = lastIndex - adIndex //所在位置至尾项
                        break
                    }
                }
            }

            //新页当前可插入广告
            var index = 0
            for (itemAt in newPageList) {
                index++
                result.add(itemAt)
                // Example: an old list of 10 with its last ad at index 7 gives adNum 2, so with
                // spaceNum 4 ads follow the 2nd and 6th new items.
                if ((adNum + index) % spaceNum == 0) {
                    result.add(EmptyAdItem.create())
                }
            }
            return result
        }
    }
}
