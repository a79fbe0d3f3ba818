/*
 * Plain Handler; the no-argument form binds to the calling thread's Looper.
 */
package com.google.android.gms.internal.i;

import android.os.Handler;
import android.os.Looper;

public final class ov extends Handler {
    private static ox ckl;

    public ov() {
    }

    public ov(Looper looper) {
        super(looper);
    }
}
