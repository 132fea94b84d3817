package com.ads.sdk

import io.reactivex.Scheduler
import io.reactivex.schedulers.Schedulers

/** The scheduler the view models run their requests on. */
object SchedulerProvider {
    /**
     * Always the io scheduler, so results arrive off the main thread.
     */
    fun get(): Scheduler = Schedulers.io()
}
