/*
 * Compares two VideoItem lists for DiffUtil, using VideoItem equality both to match items and to
 * compare their contents.
 */
package com.ads.sdk

import androidx.recyclerview.widget.DiffUtil
import com.evdaro.colorcall.video.ring.retrofit.entity.VideoItem

class VideoDiffCallback(
    private val oldList: List<VideoItem>,
    private val newList: List<VideoItem>,
) : DiffUtil.Callback() {
    // 返回旧数据的总数目
    override fun getOldListSize(): Int = oldList.size

    // 返回新数据的总数目
    override fun getNewListSize(): Int = newList.size

    // 返回智能判断两个Item是否是一样的
    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val old = oldList[oldItemPosition]
        val new = newList[newItemPosition]
        // DiffUtil calls areContentsTheSame only for pairs that pass this check, and under the
        // same equality test those pairs also report equal contents.
        return old == new
    }

    // 返回我们具体控制当 Item = true 的情况下，两个相同的Item,他们的局部数据是否有不一样
    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val old = oldList[oldItemPosition]
        val new = newList[newItemPosition]
        return old == new
    }
}
