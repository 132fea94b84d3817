package com.ads.sdk

import com.evdaro.colorcall.video.ring.retrofit.entity.RingDescData
import com.evdaro.colorcall.video.ring.retrofit.entity.VideoItem
import com.google.gson.annotations.SerializedName
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Query

/** The content server's paths: video categories and feeds, ring lists. Pages count from 0. */
interface RingService {
    /**
     * Every path returns a cold Observable, so nothing is sent until a caller subscribes, on a
     * scheduler it chooses.
     */
    @GET("video/categories")
    fun categoryList(): Observable<LegacyCategoryResponse>

    @GET("video/list")
    fun categoryVideoList(@Query("targetId") targetId: String, @Query("page") page: Int): Observable<CategoryVideoResponse>

    /**
     * Unlike video/list, this path takes its page size from the caller.
     */
    @GET("video/relevant")
    fun relevantVideoList(
        @Query("categoryId") categoryId: String,
        @Query("page") page: Int,
        @Query("pageSize") pageSize: Int
    ): Observable<RelevantVideoResponse>

    @GET("ring/channels")
    fun getRingChannels(): Observable<RingChannelResponse>

    @GET("ring/list")
    fun getRingList(@Query("id") id: String, @Query("page") page: Int): Observable<RingListResponse>
}

class CategoryVideoResponse(val hasMore: Boolean = false, val videos: List<VideoItem> = emptyList()) : BaseResponse()

class RelevantVideoResponse(val total: Int = 0, val videos: List<VideoItem> = emptyList()) : BaseResponse()

/**
 * The fields stay private behind accessors, and SerializedName maps the server's "data" and
 * "total" keys onto them.
 */
class RingListResponse(
    @SerializedName("data") private val rings: List<RingDescData>? = null,
    @SerializedName("total") private val totalCount: Int = 0
) : BaseResponse() {
    fun ringList(): List<RingDescData>? = rings
    fun total(): Int = totalCount
}

/**
 * Null when the answer has no "data". RingViewModel treats that, and an empty list, as a failed
 * load.
 */
class RingChannelResponse(@SerializedName("data") private val channels: List<RingChannel>? = null) : BaseResponse() {
    fun channels(): List<RingChannel>? = channels
}
