package com.ads.sdk

import com.google.gson.Gson

/** Gson for the video part's caches. */
object JsonUtils {
    /**
     * One Gson serves every call; Gson instances are thread-safe.
     */
    private val gson = Gson()

    @JvmStatic
    fun toJson(value: Any?): String = gson.toJson(value)

    /** Reads a JSON array into a list that the caller may change. */
    @JvmStatic
    fun <T> fromJsonArray(json: String, type: Class<Array<T>>): MutableList<T> = gson.fromJson(json, type).toMutableList()
}
