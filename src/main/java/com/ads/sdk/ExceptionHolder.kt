package com.ads.sdk

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater

/**
 * Wraps a throwable with a flag that can be set once from any thread.
 */
internal open class ExceptionHolder(
    @JvmField
    public val cause: Throwable,
    handled: Boolean = false
) {
    @Volatile
    private var _handled = if (handled) 1 else 0

    /**
     * It is set to `true` when the exceptions in this holder was somehow handled.
     */
    public fun isHandled(): Boolean = _handled != 0
    /**
     * Atomic: only the first caller gets true. Later calls return false.
     */
    public fun markHandled(): Boolean = HANDLED_UPDATER.compareAndSet(this, 0, 1)

    override fun toString(): String = "${DebugStrings.classSimpleName(this)}[$cause]"

    companion object {
        /**
         * The field updater needs _handled to be a volatile Int, which it is.
         */
        private val HANDLED_UPDATER =
            AtomicIntegerFieldUpdater.newUpdater(ExceptionHolder::class.java, "_handled")
    }
}
