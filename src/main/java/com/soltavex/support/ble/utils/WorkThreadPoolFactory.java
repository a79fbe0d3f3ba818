/*
 * Supplies, as a Kotlin lazy initializer, a fixed pool of three worker threads; tasks beyond three
 * wait in the pool's unbounded queue.
 */
package com.soltavex.support.ble.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class WorkThreadPoolFactory extends Lambda implements Function0 {
    public static final WorkThreadPoolFactory INSTANCE = new WorkThreadPoolFactory();

    @Override
    public Object invoke() {
        return create();
    }

    public final ExecutorService create() {
        return Executors.newFixedThreadPool(3);
    }

    WorkThreadPoolFactory() {
        super(0);
    }
}
