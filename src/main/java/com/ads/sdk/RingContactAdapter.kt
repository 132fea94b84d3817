/*
 * Shows a flat list of contact rows and section headers in a RecyclerView and keeps a
 * letter-to-position map for a side index scroller. submitItems replaces the list, rebuilds that
 * map through buildSectionIndex and then redraws every row. getItemViewType, onCreateViewHolder
 * and onBindViewHolder agree through the two private type constants, and taps on contact rows are
 * forwarded to onItemClickListener.
 */
package com.ads.sdk

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.evdaro.colorcall.video.ring.bean.RingContact
import kotlin.math.max

class RingContactAdapter(
    context: Context,
    private val onItemClickListener: (RingContact) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val inflater = LayoutInflater.from(context)
    private var items: List<ListItem> = emptyList()

    // 记录每个 section 首字母对应的第一个位置
    private val indexByLabel: HashMap<String, Int> = hashMapOf()

    /**
     * Anything that is not a RingContact counts as a segment, and binding then casts it to
     * ContactSegment, so the list may hold only these two kinds of item.
     */
    override fun getItemViewType(position: Int): Int =
        when (items[position]) {
            is RingContact -> TYPE_ITEM
            else -> TYPE_SEGMENT
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            TYPE_ITEM -> RingContactViewHolder(inflater, parent)
            else -> SegmentViewHolder(inflater, parent)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is RingContactViewHolder -> holder.bind(items[position] as RingContact, onItemClickListener)
            is SegmentViewHolder -> holder.bind(items[position] as ContactSegment)
        }
    }

    /**
     * 获取字母滚动器的索引
     */
    fun getSectionIndex(): HashMap<String, Int> = indexByLabel

    /**
     * 根据 contactId 查找联系人位置
     */
    fun findPositionByContactId(contactId: Long): Pair<Int, RingContact>? {
        // Linear scan that returns the first contact with this id together with its adapter
        // position, or null when no row matches.
        items.forEachIndexed { index, item ->
            if (item is RingContact && item.contactId == contactId) {
                return index to item
            }
        }
        return null
    }

    /**
     * 使用新的联系人列表刷新界面
     */
    fun submitItems(items: List<ListItem>) {
        this.items = items
        // The map is rebuilt before the notify call, so a scroller reading getSectionIndex during
        // the redraw gets positions for the new list.
        buildSectionIndex(items)
        notifyDataSetChanged()
    }

    fun buildSectionIndex(source: List<ListItem>) {
        indexByLabel.clear()
        source.forEachIndexed { index, item ->
            if (item is ContactSegment) {
                indexByLabel[item.label] = index
            }
        }
        // Without a "#" segment, "#" points at the last row, or at 0 for an empty list; a repeated
        // label keeps its last index. Example with five rows and segments A at 0 and C at 2: "#"
        // and Z down to D map to 4, C to 2, B to 2 and A to 0.
        var sharpIndex = indexByLabel["#"] ?: max(source.size - 1, 0)
        indexByLabel["#"] = sharpIndex
        // 从 Z 到 A：缺失的字母沿用其后最近一个已有字母（或 "#"）的位置
        ('Z'.code downTo 'A'.code).forEach { code ->
            val key = code.toChar().toString()
            val existing = indexByLabel[key]
            if (existing == null) {
                indexByLabel[key] = sharpIndex
            } else {
                sharpIndex = existing
            }
        }
    }

    /** Rebinds one row, e.g. after its contact's call show changed. */
    fun refreshItem(position: Int) = notifyItemChanged(position)

    override fun getItemCount(): Int = items.size

    companion object {
        private const val TYPE_ITEM = 1
        private const val TYPE_SEGMENT = 2
    }
}
