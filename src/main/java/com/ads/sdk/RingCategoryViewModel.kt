package com.ads.sdk

import com.evdaro.colorcall.video.ring.bean.LoadState

class RingCategoryViewModel : BaseViewModel() {
    val ringList = vo0<List<WallpaperItem>>(emptyList())
    override var loadState = vo0(LoadState.INIT)
    override val hasMore = vo0(true)
    var insertAds: Boolean = false;
    override fun loadCategory(category: RingCategory, refresh: Boolean) {
        val data: MutableList<WallpaperItem> = ArrayList()
        // Fixed page sizes; refresh is ignored, so every load rebuilds the same items.
        val pageSize: Int = if (category.isVideo) 201 else 179
        addRingItems(data, category, pageSize)
        postRings(data)
        loadState.l(LoadState.COMPLETED)
    }

    private fun postRings(data: List<WallpaperItem>) {
        val oldList: List<WallpaperItem>? = ringList.f()
        // Clearing first makes observers see a change even when the new list equals the old one.
        if (oldList != null && !oldList.isEmpty()) {
            ringList.l(emptyList<WallpaperItem>())
        }
        // Only the new page is posted; oldList is used solely to keep ad spacing aligned.
        ringList.l(if (insertAds) insertAdEvery(oldList, 4, data) else data)
    }

    private fun addRingItems(data: MutableList<WallpaperItem>, ringCategory: RingCategory, pageSize: Int) {
        for (i in 1..pageSize) {
            val id = "id_" + i + "_" + ringCategory.categoryId
            // Video categories use an mp4 with its jpg as preview; image categories use a jpg with
            // a thumb_ jpg.
            val ringUrl = if (ringCategory.isVideo) ringCategory.categoryId + "/video" + i + ".mp4" else ringCategory.categoryId + "/img" + i + ".jpg"

            val mockImgUrl = if (ringCategory.isVideo) ringCategory.categoryId + "/img" + i + ".jpg" else ringCategory.categoryId + "/thumb_img" + i + ".jpg"
            data.add(WallpaperItem(id, ringUrl, mockImgUrl))
        }
    }

    companion object {
        /**
         * 每隔 spaceNum 项插入一条广告数据
         * @param viewList 当前列表，据其末尾广告的位置续接间隔
         */
        fun insertAdEvery(
            viewList: List<WallpaperItem>?,
            spaceNum: Int,
            newPageList: List<WallpaperItem> //新页不为null
        ): List<WallpaperItem> {
            val result: MutableList<WallpaperItem> = ArrayList()

            //当前列表最后一条广告之后的项数
            var adNum = 0
            // With no earlier list or no ad in it, adNum stays 0 and the first ad follows the
            // fourth new item.
            if (!viewList.isNullOrEmpty()) {
                val lastIndex = viewList.size - 1
                for (adIndex in lastIndex downTo 0) {
                    if ((viewList[adIndex].categoryId == EmptyAdItem.create().categoryId)) { //从尾部查找，找到即停
                        // Count of items after the last ad; e.g. size 10 with the ad at index 7
                        // gives 2, so the next ad lands after 2 new items when spaceNum is 4.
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
                // Counting continues from the previous page, so spacing stays even across pages;
                // spaceNum of zero would throw here.
                if ((adNum + index) % spaceNum == 0) {
                    result.add(EmptyAdItem.create())
                }
            }
            return result
        }
    }
}
