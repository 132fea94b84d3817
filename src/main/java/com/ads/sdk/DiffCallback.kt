package com.ads.sdk

import androidx.recyclerview.widget.DiffUtil

/** Rows of a ring list: a row is the same, with the same content, while it holds the same item. */
class DiffCallback(private val oldList: List<RingItem>, private val newList: List<RingItem>) : DiffUtil.Callback() {
    override fun getOldListSize(): Int = oldList.size

    override fun getNewListSize(): Int = newList.size

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
        oldList[oldItemPosition] == newList[newItemPosition]

    /**
     * Asked only after areItemsTheSame is true, with the same equality, so it is always true and a
     * row is never rebound as changed.
     */
    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
        oldList[oldItemPosition] == newList[newItemPosition]
}
