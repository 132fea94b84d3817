package com.ads.sdk

import androidx.recyclerview.widget.DiffUtil

/** The placeholder row that marks an ad slot in a wallpaper list (ads are off, so lists hold none). */
object EmptyAdItem {
    private val AD = WPListItem("ad", "", null)

    fun create(): WPListItem = AD
}

/** Wallpaper lists compare whole items. */
class WallpaperDiffCallback(private val oldList: List<WPListItem>, private val newList: List<WPListItem>) : DiffUtil.Callback() {
    override fun getOldListSize(): Int = oldList.size

    override fun getNewListSize(): Int = newList.size

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int) = oldList[oldItemPosition] == newList[newItemPosition]

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int) = oldList[oldItemPosition] == newList[newItemPosition]
}
