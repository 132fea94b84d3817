package com.ads.sdk

import android.net.Uri
import com.evdaro.colorcall.video.rainbow.R
import com.evdaro.colorcall.video.ring.App

/** The video server's addresses, under /vsdk/ of the app's setting content_base_url. */
object ApiUrls {
    private fun url(path: String): Uri.Builder =
        Uri.parse(App.application.getString(R.string.content_base_url)).buildUpon().appendEncodedPath("vsdk/$path")

    @JvmStatic
    fun channels(): String = url("channels").toString()

    @JvmStatic
    fun videoList(channelId: String?, page: Int): String =
        url("list").appendQueryParameter("channel", channelId ?: "").appendQueryParameter("page", "$page").toString()

    @JvmStatic
    fun getTinyVideoUrl(page: Int): String = url("tiny").appendQueryParameter("cursor", "$page").toString()

    @JvmStatic
    fun search(keyword: String, page: Int): String =
        url("search").appendQueryParameter("keyword", keyword).appendQueryParameter("page", "$page").toString()

    @JvmStatic
    fun playUrl(videoId: String?): String = url("play").appendQueryParameter("videoId", videoId ?: "").toString()

    @JvmStatic
    fun relations(categoryIds: String?): String =
        url("relations").appendQueryParameter("categoryIds", categoryIds ?: "").toString()

    @JvmStatic
    fun playRecord(): String = url("play_record").toString()
}
