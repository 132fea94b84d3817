package com.ads.sdk

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.evdaro.colorcall.video.rainbow.R
import com.evdaro.colorcall.video.ring.retrofit.entity.Category
import com.evdaro.colorcall.video.ring.retrofit.entity.VideoItem
import com.evdaro.colorcall.video.ring.ui.home.category.CategoryFragment
import com.evdaro.colorcall.video.ring.ui.home.hot.VideoPlayActivity

/** The grid's video item: cover and like count. */
class CategoryHeaderViewHolder(inflater: LayoutInflater, parent: ViewGroup, private val category: Category) :
    ItemViewHolder(inflater.inflate(R.layout.layout_item_category, parent, false)) {

    private val cover: ImageView = itemView.findViewById(R.id.cover)
    private val likeCount: TextView = itemView.findViewById(R.id.likeCount)

    override fun bind(item: VideoItem, fragment: CategoryFragment) {
        Glide.with(cover).load(item.coverUrl).placeholder(R.drawable.video_bg_placeholder).into(cover)
        likeCount.text = item.likeNum
        itemView.setOnClickListener { VideoPlayActivity.start(itemView.context, category, item.itemId, fragment.contact) }
    }
}
