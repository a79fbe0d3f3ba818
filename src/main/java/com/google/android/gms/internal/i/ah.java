/*
 * Forwards an Activity resume to cca.onActivityResumed on the outer instance, passing the activity
 * through d_2.I and the inherited bhG.
 */
package com.google.android.gms.internal.i;

import android.app.Activity;
import android.os.RemoteException;
import com.google.android.gms.c.d_2;

final class ah extends h.a_2 {
    private final h.b_2 ccy;
    private final Activity ccl;

    ah(h.b_2 callbacks, Activity activity) {
        callbacks.this$0.super();
        this.ccy = callbacks;
        this.ccl = activity;
    }

    @Override
    final void zza() throws RemoteException {
        ccy.this$0.cca.onActivityResumed(d_2.I(ccl), bhG);
    }
}
