package com.ads.sdk

import android.widget.ImageView
import com.milavia.mango.video.sdk.VideoSdk

/** Loads the video part's images through the loader given to VideoSdk; without one the placeholder shows. */
object ImageLoader {
    @JvmStatic
    fun load(view: ImageView, url: String?, placeholder: Int, width: Int, height: Int) {
        val loader = VideoSdk.getInstance().imageLoader
        // A missing loader and a null or empty url both fall back to the placeholder.
        if (loader != null && !url.isNullOrEmpty()) loader.load(view, url, placeholder, width, height)
        else view.setImageResource(placeholder)
    }
}
