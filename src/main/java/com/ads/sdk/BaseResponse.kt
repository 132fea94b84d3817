/*
 * Gson-mapped reply base; success means retcode is exactly "0000", so a null retcode fails.
 */
package com.ads.sdk

import com.google.gson.annotations.SerializedName

open class BaseResponse(@SerializedName("retcode") private val retcode: String? = null) {
    fun isSuccess() = "0000" == retcode
}
