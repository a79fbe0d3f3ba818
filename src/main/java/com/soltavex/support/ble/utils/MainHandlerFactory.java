/*
 * Supplies, as a Kotlin lazy initializer, a Handler bound to the main looper, so runnables posted
 * to it run on the Android main thread.
 */
package com.soltavex.support.ble.utils;

import android.os.Handler;
import android.os.Looper;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class MainHandlerFactory extends Lambda implements Function0 {
    public static final MainHandlerFactory INSTANCE = new MainHandlerFactory();

    @Override
    public Object invoke() {
        return create();
    }

    public final Handler create() {
        return new Handler(Looper.getMainLooper());
    }

    MainHandlerFactory() {
        super(0);
    }
}
