package com.ads.sdk

open class BaseResponse(@JsonKey("retcode") private val retcode: String? = null) {
    /**
     * Success only when retcode is exactly "0000". A null retcode counts as failure.
     */
    fun isSuccess() = "0000" == retcode
}
