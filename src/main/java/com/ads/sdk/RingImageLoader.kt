/*
 * Loads a ring's cover into an ImageView with Glide, adding rounded corners and a placeholder;
 * when no image URL is given, a fallback picture is chosen from the ring id.
 */
package com.ads.sdk

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.evdaro.colorcall.video.rainbow.R

object RingImageLoader {

    private val errorImages = arrayListOf(
        R.mipmap.ic_ring_error_0,
        R.mipmap.ic_ring_error_1,
        R.mipmap.ic_ring_error_2,
        R.mipmap.ic_ring_error_3,
        R.mipmap.ic_ring_error_4,
        R.mipmap.ic_ring_error_5,
        R.mipmap.ic_ring_error_6,
        R.mipmap.ic_ring_error_7,
        R.mipmap.ic_ring_error_8,
        R.mipmap.ic_ring_error_9,
    )

    /**
     * Uses the last digit in the id as the index: "ab17x" gives '7', so ic_ring_error_7; an id
     * without digits gets entry 0.
     */
    private fun getErrorImageRes(id: String): Int {
        for (i in id.indices.reversed()) {
            val ch = id[i]
            if (ch in '0'..'9') {
                return errorImages[ch - '0']
            }
        }
        return errorImages[0]
    }

    fun loadRingImage(ringId: String, image: String?, cornerRadius: Int, target: ImageView) {
        // A null or empty image falls back to the id-based picture.
        val builder = if (image.isNullOrEmpty()) Glide.with(target).load(getErrorImageRes(ringId)) else Glide.with(target).load(image)
        builder.apply(RequestOptions.bitmapTransform(RoundedCorners(cornerRadius)))
            .placeholder(R.drawable.placeholder_ring)
            .into(target)
    }
}
