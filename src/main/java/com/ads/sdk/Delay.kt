package com.ads.sdk

import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.intrinsics.intercepted
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

/**
 * Returns at once for zero or negative delays without suspending.
 */
public suspend fun delay(timeMillis: Long) {
    if (timeMillis <= 0) return
    return suspendCoroutineUninterceptedOrReturn { uCont ->
        val cont = SuspendedContinuation<Unit>(uCont.intercepted(), 1)
        // Cancellation is set up before scheduling so a cancel that arrives early is not missed.
        cont.initCancellation()
        // Long.MAX_VALUE never gets scheduled, so the caller stays suspended
        if (timeMillis < Long.MAX_VALUE) {
            cont.context.delay.scheduleResumeAfterDelay(timeMillis, cont)
        }
        cont.getResult()
    }
}

/**
 * Falls back to the default scheduler when the interceptor cannot schedule delays.
 */
internal val CoroutineContext.delay: DelayScheduler
    get() = get(ContinuationInterceptor) as? DelayScheduler ?: defaultDelayScheduler
