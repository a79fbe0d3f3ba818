/*
 * Supplies, as a Kotlin lazy initializer, a new ThreadUtils.MainThreadExecutor, which posts each
 * task to the shared main-thread Handler rather than holding its own.
 */
package com.soltavex.support.ble.utils;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class MainThreadExecutorFactory extends Lambda implements Function0 {
    public static final MainThreadExecutorFactory INSTANCE = new MainThreadExecutorFactory();

    @Override
    public Object invoke() {
        return create();
    }

    public final ThreadUtils.MainThreadExecutor create() {
        return new ThreadUtils.MainThreadExecutor();
    }

    MainThreadExecutorFactory() {
        super(0);
    }
}
