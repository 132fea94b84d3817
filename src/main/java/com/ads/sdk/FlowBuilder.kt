package com.ads.sdk

import kotlin.BuilderInference
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.transformLatest

/**
 * Read from a system property, default 16, bounded to 1..Int.MAX_VALUE.
 */
private val defaultConcurrency = ConcurrencyConfig.getIntProperty("kotlinx.coroutines.flow.defaultConcurrency", 16, 1, Int.MAX_VALUE)

/**
 * Uses transformLatest, so a new upstream value cancels a transform still running for the previous
 * one.
 */
public fun <T, R> Flow<T>.transform(@BuilderInference transform: suspend (T) -> R): Flow<R> =
    transformLatest { emit(transform(it)) }

fun <T, R> Flow<T>.transformChannel(
    @BuilderInference block: suspend FlowCollector<R>.(T) -> Unit
): Flow<R> = ChannelFlowTransform(block, this)
