package com.ads.sdk

import com.google.gson.annotations.SerializedName

/** A ring tab: a channel of the content server, or one of the local lists ("recent", "favorite"). */
class RingChannel(
    @SerializedName("id") private val id: String,
    @SerializedName("title") private val title: String
) {
    /**
     * Gson fills id and title from the JSON "id" and "title" keys.
     */
    fun channelId(): String = id

    fun title(): String = title
}
