package com.ads.sdk

/** Hands one result back to the caller. */
fun interface ResultCallback<T> {
    fun onResult(result: T)
}
