/*
 * Supplies, as a Kotlin lazy initializer, a single-thread executor whose unbounded queue makes
 * submitted tasks run one at a time in submission order.
 */
package com.soltavex.support.ble.utils;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class DiskIoExecutorFactory extends Lambda implements Function0 {
    public static final DiskIoExecutorFactory INSTANCE = new DiskIoExecutorFactory();

    @Override
    public Object invoke() {
        return create();
    }

    public final ThreadPoolExecutor create() {
        return new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
    }

    DiskIoExecutorFactory() {
        // Arity 0 matches the no-argument invoke of Function0.
        super(0);
    }
}
