package com.ads.sdk

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.evdaro.colorcall.video.rainbow.R
import com.evdaro.colorcall.video.ring.retrofit.entity.VideoItem
import com.evdaro.colorcall.video.ring.ui.home.category.CategoryFragment

/** A category grid row (BaseVideoViewHolder is this class); built from the inflater it is the end footer. */
open class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    /**
     * Inflated without attaching; RecyclerView attaches the holder itself.
     */
    constructor(inflater: LayoutInflater, parent: ViewGroup) :
        this(inflater.inflate(R.layout.layout_item_category_footer, parent, false))

    /**
     * Empty here, so the footer binds nothing; rows override it.
     */
    open fun bind(item: VideoItem, fragment: CategoryFragment) {
    }
}
