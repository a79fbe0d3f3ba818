/*
 * Captures an origin, name, value and overwrite flag, then in zza hands them to
 * cca.setUserProperty.
 */
package com.google.android.gms.internal.i;

import android.os.RemoteException;
import com.google.android.gms.c.d_2;

final class ac extends h.a_2 {
    private final h cch;
    private final String bhj;
    private final String zzd;
    private final Object ccq;
    private final boolean zzf;

    ac(
            h outer,
            String origin,
            String name,
            Object value,
            boolean overwrite) {
        outer.super();
        this.cch = outer;
        this.bhj = origin;
        this.zzd = name;
        this.ccq = value;
        this.zzf = overwrite;
    }

    @Override
    final void zza() throws RemoteException {
        // The value goes through d_2.I before the call, and the inherited bhy is passed as the
        // last argument.
        cch.cca.setUserProperty(bhj, zzd, d_2.I(ccq), zzf, bhy);
    }
}
