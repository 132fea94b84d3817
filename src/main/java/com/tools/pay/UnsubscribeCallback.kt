package com.tools.pay

import com.ads.sdk.ApiResponse
import com.ads.sdk.GsonProvider
import com.ads.sdk.ServerConfig
import com.google.gson.reflect.TypeToken
import java.io.IOException
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

/**
 * Bridges the unsubscribe call to a coroutine, resuming with the ServerConfig in data or null.
 */
class UnsubscribeCallback(private val continuation: CancellableContinuation<Any?>) : Callback {
    override fun onFailure(call: Call, e: IOException) {
        // Resumes with null and logs nothing.
        continuation.resume(null)
    }

    override fun onResponse(call: Call, response: Response) {
        val body = response.successBody()
        // runCatching turns any parse exception into null, so the resume below is reached on every
        // path.
        val data = runCatching {
            GsonProvider.get().fromJson<ApiResponse<ServerConfig>>(body, object : TypeToken<ApiResponse<ServerConfig>>() {}.type)?.data
        }.getOrNull()
        continuation.resume(data)
    }
}
