package com.ads.sdk

import com.evdaro.colorcall.video.ring.retrofit.entity.Category

/**
 * 分类结果。
 */
@Deprecated("旧版讯飞服务接口", replaceWith = ReplaceWith("VideoCategoryResponse"))
class LegacyCategoryResponse(
    code: String,
    val category: Category?,
    val categories: List<Category>?,
) : BaseResponse(code)
