/*
 * Resumes a waiting coroutine with the SKU list parsed from an OkHttp response. It uses null when
 * the call fails, the body is empty or parsing throws.
 */
package com.tools.pay

import com.ads.sdk.ApiResponse
import com.ads.sdk.GsonProvider
import com.ads.sdk.SkuInfo
import com.google.gson.reflect.TypeToken
import java.io.IOException
import java.lang.reflect.Type
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

class SkuListCallback(private val continuation: CancellableContinuation<Any?>) : Callback {
    class SkuListCallbackType : TypeToken<ApiResponse<List<SkuInfo>>>()
    override fun onFailure(call: Call, e: IOException) {
        e.printStackTrace()
        continuation.resume(null)
    }

    override fun onResponse(call: Call, response: Response) {
        var data: Any? = null
        val body = response.successBody()
        if(body.isNotEmpty()) {
            try {
                val type: Type? = SkuListCallbackType().type
                val model: ApiResponse<List<SkuInfo>>? = GsonProvider.get().fromJson(
                    body,
                    type
                )
                val result = model?.data
                // Only the list itself is checked, not its elements. An empty list still passes,
                // so the caller can tell no SKUs apart from null, which means no usable answer.
                if (result is List<*>) data = result
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        continuation.resume(data)
    }
}
