package com.ads.sdk

import java.util.concurrent.Executor
import java.util.concurrent.Executors

/** The background executor for blocking work (network, files). */
object AppExecutors {
    private val io = Executors.newCachedThreadPool()

    @JvmStatic
    fun io(): Executor = io
}
