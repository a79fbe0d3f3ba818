/*
 * Thread factory that lets the platform default factory create each thread, then renames every
 * thread it returns to ScionFrontendApi, so all of them share that one name.
 */
package com.google.android.gms.internal.i;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

final class o implements ThreadFactory {
    private ThreadFactory ccm;

    o(h eventDispatcher) {
        this.ccm = Executors.defaultThreadFactory();
    }

    @Override
    public Thread newThread(Runnable r) {
        Thread thread = this.ccm.newThread(r);
        thread.setName("ScionFrontendApi");
        return thread;
    }
}
