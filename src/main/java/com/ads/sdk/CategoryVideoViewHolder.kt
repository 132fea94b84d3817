/*
 * Declares the wallpaper grid row base and one row that shows a wallpaper thumbnail. The
 * constructor inflates the row layout and reads the thumbnail size once per holder. Each bind
 * loads the small image at that size and shows the label only when VideoStateUtils reports the
 * item as set. It also wires a cover click that opens WPPreviewActivity with the fragment's
 * category and the item's categoryId.
 */
package com.ads.sdk

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.evdaro.colorcall.video.rainbow.R
import com.evdaro.colorcall.video.ring.ui.home.wallpager.WPCategoryFragment
import com.evdaro.colorcall.video.ring.ui.home.wallpager.preview.WPPreviewActivity

/** A wallpaper grid row, bound to its item and the grid that shows it. */
abstract class BaseWallpaperViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    abstract fun bind(item: WPListItem, fragment: WPCategoryFragment)
}

class CategoryVideoViewHolder(inflater: LayoutInflater, parent: ViewGroup) :
    BaseWallpaperViewHolder(inflater.inflate(R.layout.layout_item_category, parent, false)) {

    private val coverView = itemView.findViewById<ImageView>(R.id.cover)
    private val likeCountView: TextView = itemView.findViewById(R.id.likeCount)
    /**
     * Read once per holder, so every bind asks Glide for the same pixel size.
     */
    private val thumbWidth: Int = itemView.context.resources.getDimensionPixelSize(R.dimen.video_cover_thumbnail_width)
    private val thumbHeight: Int = itemView.context.resources.getDimensionPixelSize(R.dimen.video_cover_thumbnail_height)

    override fun bind(item: WPListItem, fragment: WPCategoryFragment) {
        Glide.with(itemView).load(item.sourceUrlSmall).placeholder(R.drawable.placeholder_video)
            .override(thumbWidth, thumbHeight).into(coverView)
        // Hidden first because holders are recycled: a row that showed the label for an earlier
        // item must not keep it for this one.
        likeCountView.visibility = View.GONE
        // The current wallpaper is marked with the "set" label in its place.
        if (VideoStateUtils.isWallpaperSet(item)) {
            likeCountView.setText(R.string.title_setted)
            likeCountView.visibility = View.VISIBLE
        }
        coverView.setOnClickListener {
            WPPreviewActivity.start(
                fragment.requireActivity(),
                fragment.category,
                item.categoryId
            )
        }
    }
}
