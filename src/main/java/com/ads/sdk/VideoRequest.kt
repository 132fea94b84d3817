package com.ads.sdk

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import com.google.gson.JsonParser
import com.milavia.mango.video.entity.Channel
import com.milavia.mango.video.entity.Video
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import java.io.IOException
import java.util.concurrent.Executor

/**
 * The video part's client: channels, feed pages, search, play URLs, related videos and the
 * play-record report, from the video server at [ApiUrls]. Answers come on the main thread, except
 * the channels, which come on the caller's executor.
 */
object VideoRequest {
    private const val TAG = "VideoRequest"
    private val gson = Gson()

    /** The "data" of a server answer; a retcode other than "0000" is an error. */
    private fun data(response: Response): JsonElement {
        if (!response.isSuccessful) throw IOException("HTTP ${response.code}")
        // The body is read once, whole, as a JSON object. An empty body or an array throws and
        // goes to onError.
        val body: JsonObject = JsonParser.parseString(response.body!!.string()).asJsonObject
        // A missing retcode also fails, since null is not "0000".
        if (body.get("retcode")?.asString != "0000") throw IOException("retcode ${body.get("retcode")}: ${body.get("msg")}")
        return body.get("data")
    }

    /** Sends [request] and parses its data off the main thread; the outcome comes on the main thread. */
    private fun <T> enqueue(request: Request, parse: (JsonElement) -> T, onResult: (T) -> Unit, onError: (Throwable) -> Unit) {
        HttpDownloader.getClient().newCall(request).enqueue(object : Callback {
            // Network failures, cancellation included, reach onError on the main thread.
            override fun onFailure(call: Call, e: IOException) = MainThreadExecutor.post { onError(e) }

            override fun onResponse(call: Call, response: Response) {
                try {
                    // response.use closes the body even when data throws.
                    val result = parse(response.use { data(it) })
                    // Parsing runs on OkHttp's thread. Only the callbacks move to the main thread.
                    MainThreadExecutor.post { onResult(result) }
                } catch (e: Exception) {
                    // HTTP, retcode and parse errors are caught alike, so each request ends in one
                    // callback.
                    MainThreadExecutor.post { onError(e) }
                }
            }
        })
    }

    private fun <T> get(url: String, parse: (JsonElement) -> T, onResult: (T) -> Unit, onError: (Throwable) -> Unit) =
        enqueue(Request.Builder().url(url).build(), parse, onResult, onError)

    /** Fetches the channel list on [executor]; the callback runs there too. */
    @JvmStatic
    fun requestChannels(executor: Executor, callback: RequestCallback<List<Channel>>) {
        executor.execute {
            try {
                // execute blocks, which is why this runs on the caller's executor.
                val data = HttpDownloader.getClient().newCall(Request.Builder().url(ApiUrls.channels()).build())
                    .execute().use { data(it) }
                // Parsed as an array, then copied into a mutable list for the caller.
                callback.onSuccess(gson.fromJson(data, Array<Channel>::class.java).toMutableList())
            } catch (e: Exception) {
                // The flag tells a malformed answer apart from a network or server error.
                callback.onError(e, e is JsonParseException)
            }
        }
    }

    /** Fetches a page of videos (a feed page, a tiny-video page or search results) from [url]. */
    @JvmStatic
    fun request(url: String, callback: RequestCallback<VideoPage>) {
        get(url, { gson.fromJson(it, VideoPage::class.java) }, { callback.onSuccess(it) },
            { callback.onError(it, it is JsonParseException) })
    }

    /** Fetches a video's play URL; a failure is only logged, as there is nothing to play. */
    @JvmStatic
    fun fetchPlayUrl(videoId: String?, callback: ResultCallback<String>) {
        get(ApiUrls.playUrl(videoId), { it.asJsonObject.get("url").asString }, { callback.onResult(it) },
            { Logger.e(TAG, "no play url for $videoId", it) })
    }

    /** Fetches the videos that share a category with [categoryIds] (a comma list). */
    @JvmStatic
    fun fetchRelations(categoryIds: String?, callback: ResultCallback<List<Video>>) {
        get(ApiUrls.relations(categoryIds), { gson.fromJson(it, VideoPage::class.java).videos }, { callback.onResult(it) },
            { Logger.e(TAG, "no relations for $categoryIds", it) })
    }

    /** Sends the plays recorded since the last report; they are dropped once the server took them. */
    @JvmStatic
    fun reportPlayRecord() {
        // A snapshot. Plays recorded during the request stay for the next report, as only
        // records.size are dropped.
        val records = SpHelper.playRecords()
        // Nothing to send, so no request is made.
        if (records.isEmpty()) return
        // The body is {"ids": [...]}, with the records oldest first.
        val body = gson.toJson(mapOf("ids" to records)).toRequestBody("application/json".toMediaType())
        // The answer's data is ignored. Success only drops what was sent.
        enqueue(Request.Builder().url(ApiUrls.playRecord()).post(body).build(), { },
            { SpHelper.dropPlayRecords(records.size) }, { Logger.e(TAG, "play record not sent", it) })
    }
}
