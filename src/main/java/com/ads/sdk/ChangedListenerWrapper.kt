/*
 * Pairs an optional token with a callback taking a key and a Boolean.
 */
package com.ads.sdk

data class ChangedListenerWrapper(
    val token: String?,
    val listener: ((key: String, oldValue: Boolean) -> Unit)
)
