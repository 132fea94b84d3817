package com.ads.sdk

/**
 * Result of a channel operation: a successful value, or a [Failed] / [Closed] marker.
 */
@JvmInline
public value class ChannelResult<out T>(private val holder: Any?) {

    /**
     * Returns the value, or throws the close cause (or [IllegalStateException]) if this result failed.
     */
    @Suppress("UNCHECKED_CAST")
    public fun getOrThrow(): T {
        // A plain Failed result always throws IllegalStateException. A Closed result rethrows its
        // cause when one is set, and otherwise throws IllegalStateException too.
        if (holder is Failed) {
            if (holder is Closed) {
                holder.cause?.let { throw it }
            }
            throw IllegalStateException("Trying to call 'getOrThrow' on a failed channel result: $holder")
        }
        // This is an unchecked cast. A holder of the wrong type fails later, at the caller's use
        // site.
        return holder as T
    }

    /**
     * Returns the close cause, or `null` if this result is not [Closed].
     */
    public fun exceptionOrNull(): Throwable? =
            (holder as? Closed)?.cause

    /**
     * Marker for a failed channel operation.
     */
    internal open class Failed {
        override fun toString(): String = "Failed"
    }

    internal class Closed(
        @JvmField val cause: Throwable?
    ) : Failed() {
        /**
         * Two Closed results are equal exactly when their causes are equal, and this includes two
         * null causes.
         */
        override fun equals(other: Any?): Boolean = other is Closed && cause == other.cause
        /**
         * For a null cause this uses the nullable hashCode extension and gives 0.
         */
        override fun hashCode(): Int = cause.hashCode()
        override fun toString(): String = "Closed($cause)"
    }

    /**
     * This is false for a plain Failed result, which is not Closed.
     */
    public val isClosed: Boolean
        get() = holder is Closed

    /**
     * A plain Failed holder is printed as "Value(Failed)", because only Closed is matched here.
     */
    override fun toString(): String =
        when (holder) {
            is Closed -> holder.toString()
            else -> "Value($holder)"
        }

    public companion object {
        init {
            Failed()
        }

        /**
         * Wraps [element] as a successful result.
         */
        @Suppress("NOTHING_TO_INLINE")
        public inline fun <E> value(element: E): ChannelResult<E> =
                ChannelResult(element)

        /**
         * Creates a closed result with an optional [cause].
         */
        @Suppress("UNCHECKED_CAST")
        public fun <E> closed(cause: Throwable?): ChannelResult<E> =
                ChannelResult(Closed(cause))
    }
}
