/*
 * Inflates the category ad row layout into an ItemViewHolder; bind leaves the row as inflated and
 * uses neither the item nor the fragment.
 */
package com.ads.sdk

import android.view.LayoutInflater
import android.view.ViewGroup
import com.evdaro.colorcall.video.rainbow.R
import com.evdaro.colorcall.video.ring.retrofit.entity.VideoItem
import com.evdaro.colorcall.video.ring.ui.home.category.CategoryFragment

class CategoryAdViewHolder(inflater: LayoutInflater, parent: ViewGroup) :
    ItemViewHolder(inflater.inflate(R.layout.layout_item_category_ad, parent, false)) {

    override fun bind(item: VideoItem, fragment: CategoryFragment) {
    }
}
