/*
 * Binds a list of AnswerRes entries to item views, each showing a reject and an answer icon inside
 * a root layout whose background marks the selected entry. The adapter only reads the selected
 * flags when binding. Each item's root layout reports its position to the AnswerClickListener,
 * which owns any change to those flags.
 */
package com.evdaro.colorcall.video.ring.ui.answer

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.ads.sdk.AnswerRes
import com.evdaro.colorcall.video.rainbow.R

class AnswerAdapter(
    val context: Context,
    listRes: List<AnswerRes>,
    var clickListener: AnswerClickListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var resources: List<AnswerRes> = listRes

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The check always passes for holders made here, since onCreateViewHolder only builds
        // AnswerViewHolder.
        if (holder is AnswerViewHolder) {
            holder.rejectView.setImageDrawable(context.getDrawable(resources[position].rejectRes))
            holder.answerView.setImageDrawable(context.getDrawable(resources[position].answerRes))
            holder.rootLayout.setBackgroundResource(
                if (resources[position].selected) R.drawable.anser_res_select else R.drawable.anser_res_normal
            )
            // The lambda captures the position passed to this bind, so it reports the index the
            // item had when last bound.
            holder.rootLayout.setOnClickListener {
                clickListener.onItemClick(position)
            }
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_answer, parent, false)
        return AnswerViewHolder(view)
    }

    override fun getItemCount(): Int {
        return resources.size
    }

    interface AnswerClickListener {
        fun onItemClick(position: Int)
    }

    inner class AnswerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var rejectView: ImageView = itemView.findViewById(R.id.reject)
        var answerView: ImageView = itemView.findViewById(R.id.answer)
        var rootLayout: LinearLayout = itemView.findViewById(R.id.ll_root)
    }
}
