/*
 * Feeds an OkHttp call's outcome into the suspended coroutine that owns the continuation. It
 * resumes with the OrderInfo parsed from the response envelope, or with null on network failure,
 * an unusable response or bad JSON. Each path resumes exactly once.
 */
package com.tools.pay

import com.ads.sdk.ApiResponse
import com.ads.sdk.GsonProvider
import com.ads.sdk.OrderInfo
import com.google.gson.reflect.TypeToken
import java.io.IOException
import java.lang.reflect.Type
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

class OrderInfoCallback(private val continuation: CancellableContinuation<Any?>) : Callback {
    /**
     * Subclassing TypeToken keeps the generic argument at runtime, so Gson builds an OrderInfo for
     * data instead of a map.
     */
    class OrderInfoCallbackType : TypeToken<ApiResponse<OrderInfo>>()
    override fun onFailure(call: Call, e: IOException) {
        e.printStackTrace()
        continuation.resume(null)
    }

    override fun onResponse(call: Call, response: Response) {
        var data: Any? = null
        // A failed status, a body that cannot be read and an empty body are treated the same: no
        // parsing, result null.
        val body = response.successBody()
        if(body.isNotEmpty()) {
            try {
                val type: Type? = OrderInfoCallbackType().type
                val model: ApiResponse<OrderInfo>? = GsonProvider.get().fromJson(
                    body,
                    type
                )
                val result = model?.data
                if (result is OrderInfo) data = result
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        continuation.resume(data)
    }
}
