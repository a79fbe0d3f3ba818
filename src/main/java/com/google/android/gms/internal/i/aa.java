/*
 * Keeps the enabled flag given at construction and, when zza runs, passes it to
 * setDataCollectionEnabled on the outer instance's cca.
 */
package com.google.android.gms.internal.i;

import android.os.RemoteException;

final class aa extends h.a_2 {
    private final h ccb;
    private final boolean cbS;

    aa(h outer, boolean enabled) {
        outer.super();
        this.ccb = outer;
        this.cbS = enabled;
    }

    @Override
    final void zza() throws RemoteException {
        ccb.cca.setDataCollectionEnabled(cbS);
    }
}
