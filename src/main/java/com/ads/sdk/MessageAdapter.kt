package com.ads.sdk

import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evdaro.colorcall.video.rainbow.R

/** The message centre's rows: one per message (unread dot until read), then a feedback row. */
class MessageAdapter(
    private val onFeedback: () -> Unit,
    private val onClick: (Int, PushMessage) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val messages = mutableListOf<PushMessage>()

    private class MessageHolder(val binding: ItemMessageBinding) : RecyclerView.ViewHolder(binding.root)
    private class FeedbackHolder(view: View) : RecyclerView.ViewHolder(view)

    fun setMessages(list: List<PushMessage>) {
        messages.clear()
        messages.addAll(list)
        notifyDataSetChanged()
    }

    fun addMessages(list: List<PushMessage>) {
        val start = messages.size
        messages.addAll(list)
        // Only the new range is notified; it lands at the old end, before the feedback row.
        notifyItemRangeInserted(start, list.size)
    }

    /** Binds a row again, e.g. the opened one once its read mark is stored. */
    fun refreshItem(pos: Int) = notifyItemChanged(pos)

    /**
     * One more row than messages for the feedback row, which alone shows when there are none.
     */
    override fun getItemCount(): Int = messages.size + 1

    /**
     * 0 is a message row, 1 the feedback row.
     */
    override fun getItemViewType(position: Int): Int = if (position < messages.size) 0 else 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == 0) {
            return MessageHolder(ItemMessageBinding.inflate(LayoutInflater.from(parent.context), parent, false))
        }
        val feedback = TextView(parent.context).apply {
            setText(R.string.pay_feedback)
            gravity = Gravity.CENTER
            setPadding(0, DisplayUtil.dpToPx(16), 0, DisplayUtil.dpToPx(16))
            setOnClickListener { onFeedback() }
        }
        return FeedbackHolder(feedback)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The feedback row has nothing to bind.
        if (holder !is MessageHolder) return
        val message = messages[position]
        holder.binding.messageTitle.text = message.title
        holder.binding.messageContent.text = message.content
        holder.binding.messageTime.text = message.time
        holder.binding.unreadDot.visibility = if (message.read) View.INVISIBLE else View.VISIBLE
        holder.itemView.setOnClickListener {
            // Marked read in memory at once; refreshItem later rebinds the row without its dot.
            message.read = true
            // The position is read at tap time, since rows may have moved since binding.
            onClick(holder.bindingAdapterPosition, message)
        }
    }
}
