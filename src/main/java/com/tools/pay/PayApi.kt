package com.tools.pay

import com.ads.sdk.ApiResponse
import com.ads.sdk.GsonProvider
import com.ads.sdk.HttpDownloader
import com.ads.sdk.PayLog
import com.ads.sdk.PayManager2
import com.ads.sdk.PayParams
import com.ads.sdk.toRequestBody
import com.evdaro.colorcall.video.rainbow.R
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.IOException
import java.lang.reflect.Type

/** The pay server's client; its address is the app setting content_base_url. */
object PayApi {
    val baseUrl: String get() = PayManager2.context.getString(R.string.content_base_url).trimEnd('/')
    /**
     * Fetched from HttpDownloader on every access rather than kept here.
     */
    val httpClient: OkHttpClient get() = HttpDownloader.getClient()

    /** Makes the order of a product; null when the server makes none. */
    suspend fun queryOrder(skuId: String): PayParams? = post("/api/v1/sku/payment/order", mapOf("skuId" to skuId))

    /**
     * A failed call gives null, which counts as false here.
     */
    suspend fun checkCredential(account: String, credential: String): Boolean =
        post<Boolean>("/api/v1/user/credential", mapOf("account" to account, "credential" to credential)) == true

    /**
     * Reified T lets the TypeToken keep ApiResponse<T> at runtime for Gson. addQueryParameter
     * encodes keys and values.
     */
    suspend inline fun <reified T> get(path: String, query: Map<String, String> = emptyMap()): T? {
        val url = (baseUrl + path).toHttpUrl().newBuilder()
        query.forEach { (k, v) -> url.addQueryParameter(k, v) }
        return call(Request.Builder().url(url.build()).get().build(), object : TypeToken<ApiResponse<T>>() {}.type)
    }

    suspend inline fun <reified T> post(path: String, body: Map<String, Any?>): T? =
        call(Request.Builder().url(baseUrl + path).post(body.toRequestBody()).build(), object : TypeToken<ApiResponse<T>>() {}.type)

    /** Runs the request off the main thread; a failure, a non-2xx reply or a bad body gives null. */
    suspend fun <T> call(request: Request, type: Type): T? = withContext(Dispatchers.IO) {
        try {
            // use closes the response on every path, including a parse exception.
            httpClient.newCall(request).execute().use { response ->
                val body = if (response.isSuccessful) response.body?.string() else null
                // Only the data field is returned; a reply whose data is absent also gives null.
                body?.let { GsonProvider.get().fromJson<ApiResponse<T>>(it, type)?.data }
            }
        } catch (e: Exception) {
            // Any exception, parse errors included, is logged with the URL and turned into null.
            PayLog.d("pay api ${request.url}: $e")
            null
        }
    }
}

/**
 * The body of a 2xx answer for the pay server callbacks; a failed status, a body that cannot be
 * read and a missing body all give "". The response is closed either way.
 */
fun Response.successBody(): String = try {
    // The body is read inside use, so the response is closed after reading, and also when the
    // status fails.
    use { if (it.isSuccessful) it.body?.string() ?: "" else "" }
} catch (e: IOException) {
    // Only IOException is caught here; other exceptions reach the caller.
    e.printStackTrace()
    ""
}
