/*
 * Forwards an Activity's save-instance-state step to cca.onActivitySaveInstanceState on the outer
 * instance, passing the activity through d_2.I, the oy object given at construction and the
 * inherited bhG.
 */
package com.google.android.gms.internal.i;

import android.app.Activity;
import android.os.RemoteException;
import com.google.android.gms.c.d_2;

final class ai extends h.a_2 {
    private final h.b_2 ccA;
    private final Activity ccl;
    private final oy ccu;

    ai(
            h.b_2 callbacks,
            Activity activity,
            oy outState) {
        callbacks.this$0.super();
        this.ccA = callbacks;
        this.ccl = activity;
        this.ccu = outState;
    }

    @Override
    final void zza() throws RemoteException {
        ccA.this$0.cca.onActivitySaveInstanceState(d_2.I(ccl), ccu, bhG);
    }
}
