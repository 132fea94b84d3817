package com.ads.sdk

/** 对 emit 的挂起函数引用 */
object FlowEmitters {
    /**
     * A reference to emit, bound as a suspend function that takes the collector and the value.
     */
    val EMITTER: suspend (FlowCollector<Any?>, Any?) -> Unit = FlowCollector<Any?>::emit
}
