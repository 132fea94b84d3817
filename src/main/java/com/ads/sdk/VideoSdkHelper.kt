/*
 * Configures and starts the video SDK from the application. Images load through Glide via
 * loadImage, play events are forwarded to Analytics, and downloads go to the public Downloads
 * directory. initVideoSdk builds the config first. It then initialises the shared VideoSdk
 * instance with that config and sets the loading text on the same instance.
 */
package com.ads.sdk

import android.os.Environment
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.milavia.mango.video.sdk.IReporter
import com.milavia.mango.video.sdk.VideoConfig
import com.milavia.mango.video.sdk.VideoSdk
import com.evdaro.colorcall.video.rainbow.R
import com.evdaro.colorcall.video.ring.App

import org.json.JSONException
import org.json.JSONObject

fun App.initVideoSdk() {
    val videoConfig = VideoConfig.newBuilder()
        .setImageLoader { imageView, imgUrl, placeHolder, width, height ->
            loadImage(imageView, imgUrl, placeHolder, width, height)
        }
        .setReporter(object : IReporter {
            override fun reportEvent(event: String?) {
            }

            override fun reportEventObject(event: String?, attrs: MutableMap<String, Any>?) {
            }

            // Of the reporter callbacks, only play events produce output: a log line with id,
            // title and URL, and an analytics event that carries just the id and the portrait
            // flag.
            override fun reportPlay(
                videoId: String?,
                videoTitle: String?,
                videoUrl: String?,
                portrait: Boolean
            ) {
                Logger.log("reportPlay", "id=$videoId; title=$videoTitle; url=$videoUrl")
                val params = JSONObject()
                // If a put throws JSONException, the catch swallows it and logEvent is never
                // reached, so that play goes unreported.
                try {
                    params.put("id", videoId)
                    params.put("portrait", portrait)
                    Analytics.logEvent("v_p", params)
                } catch (ignore: JSONException) {
                }
            }
        })
        .setDownloadPath(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).absolutePath)
        .setLogEnable(false)
        .setAdEnable(false)
        .setVideoListAdConfig("6051001421-839191843")
        .setVideoPlayingAdConfig("6051001714-1053488267", -1)
        .setVideoDetailAdConfig("6051001420-2019104477", 5)
        .setVideoStartOrEndAdConfig("6051001419-1666172244", 5)
        .setVideoStartAdConfig(0.3f)
        .setVideoDownloadAdConfig("6041001417-116194278")
        .build()
    val videoSdk = VideoSdk.getInstance()
    videoSdk.init(this, videoConfig)
    videoSdk.setLoadingText(getString(R.string.video_loading))
}

// Resizes only when both target dimensions are given.
fun loadImage(
    imageView: ImageView,
    imgUrl: String,
    placeHolder: Int,
    width: Int,
    height: Int
) {
    val request = Glide.with(imageView).load(imgUrl).placeholder(placeHolder)
    // For example, 300x200 forces a 300 by 200 load, while 300x0 or -1x-1 leaves sizing to Glide's
    // default for the target view.
    if (width > 0 && height > 0) {
        request.override(width, height)
    }
    request.into(imageView)
}
