package com.ads.sdk

/** The preview pager's wallpapers: the same items as the category's grid. */
class WPPreviewViewModel : RingCategoryViewModel() {
    val wallpapers get() = ringList

    fun loadData(category: RingCategory, refresh: Boolean) = loadCategory(category, refresh)
}
