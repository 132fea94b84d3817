package com.ads.sdk;

import kotlin.BuilderInference;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

/**
 * Thin static forwarders; each method only passes its arguments on to the matching call.
 */
public final class FlowKt {

    public static final Object collectFlow(ez<?> flow, Continuation<? super Unit> continuation) {
      return iz.a( flow, continuation);
    }

    public static final <T> Object collectWith(ez<? extends T> flow, Function2<? super T, ? super Continuation<? super Unit>, ? extends Object> function2, Continuation<? super Unit> continuation) {
        return iz.b(flow, function2, continuation);
    }

    /**
     * The flow, the int and the overflow value are passed unchanged to jz.a.
     */
    public static final <T> ez<T> buffer(ez<? extends T> flow, int i, ua bufferOverflow) {
        return jz.a(flow, i, bufferOverflow);
    }

    /**
     * Passes mask and handler straight through to jz.b.
     */
    public static ez bufferWithDefaults(ez flow, int i, ua bufferOverflow, int mask, Object handler) {
        return jz.b(flow, i, bufferOverflow, mask, handler);
    }

    public static final <T> Object emitAllFrom(fz<? super T> flowCollector, m11<? extends T> receiveSource, Continuation<? super Unit> continuation) {
        return hz.b(flowCollector, receiveSource, continuation);
    }

    public static final void closeFlow(fz<?> flowCollector) {
        kz.a(flowCollector);
    }

    public static final <T, R> ez<R> transformWithBuilder(ez<? extends T> flow, @BuilderInference Function2<? super T, ? super Continuation<? super R>, ? extends Object> function2) {
        return lz.a(flow, function2);
    }

    public static final <T, R> ez<R> transformLatest(ez<? extends T> flow, @BuilderInference Function3<? super fz<? super R>, ? super T, ? super Continuation<? super Unit>, ? extends Object> function3) {
        return lz.b(flow, function3);
    }
}
