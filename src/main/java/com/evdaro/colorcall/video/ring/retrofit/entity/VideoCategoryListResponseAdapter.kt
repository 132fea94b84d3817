/*
 * Turns the old category list response into a LegacyCategoryResponse, failing unless retcode is
 * 0000. It walks data.cols and keeps the first single-category entry as the recommendation. Later
 * single entries and every nested category array are added to the top list in the order they are
 * met.
 */
package com.evdaro.colorcall.video.ring.retrofit.entity

import com.ads.sdk.LegacyCategoryResponse
import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

@Deprecated("旧版讯飞服务接口")
class VideoCategoryListResponseAdapter : JsonDeserializer<LegacyCategoryResponse> {
    /**
     * 视频分类列表请求结果
     */
    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): LegacyCategoryResponse? {
        val jsonObject = json?.asJsonObject ?: return null
        val code = jsonObject["retcode"].asString
        // error throws IllegalStateException, so the Gson parse fails rather than returning
        // partial data.
        if (code != "0000") {
            error("code not ok: $code")
        }
        val data = jsonObject["data"].asJsonObject
        val cols = data["cols"].asJsonArray

        var recommend: Category? = null
        val top = arrayListOf<Category>()

        val topListType = object : TypeToken<List<Category>>() {}.type

        // Entries with any other type are skipped. For example, object A, then array [B, C], then
        // object D gives recommend A and top [B, C, D].
        cols.forEach {
            val type = it.asJsonObject["type"].asString
            when (type) {
                "21020002" -> { //是对象
                    val obj = Gson().fromJson(it, Category::class.java)
                    if (obj != null) {
                        if (recommend == null) {
                            recommend = obj
                        } else {
                            top.add(obj)
                        }
                    }
                }
                "21040001" -> { //分类数组
                    val colsArray = it.asJsonObject.getAsJsonArray("cols")
                    // A fresh Gson ignores adapters registered on the outer one. Because Category
                    // has no no-argument constructor, absent fields come out null instead of
                    // taking the Kotlin defaults.
                    val array = Gson().fromJson<List<Category>>(colsArray, topListType)
                    top.addAll(array)
                }
            }
        }
        return LegacyCategoryResponse(code, recommend, top)
    }
}
