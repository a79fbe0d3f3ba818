/*
 * Captures one event's timestamp, origin, name, parameter bundle and two flags, then in zza
 * forwards them all to cca.logEvent on the outer instance.
 */
package com.google.android.gms.internal.i;

import android.os.Bundle;
import android.os.RemoteException;

final class ad extends h.a_2 {
    private final h ccx;
    /**
     * Nullable; zza substitutes a fallback when it is null.
     */
    private final Long bhE;
    private final String zzd;
    private final String zze;
    private final Bundle ccg;
    private final boolean zzg;
    private final boolean zzh;

    ad(
            h outer,
            Long timestamp,
            String origin,
            String eventName,
            Bundle params,
            boolean internal,
            boolean realtime) {
        outer.super();
        this.ccx = outer;
        this.bhE = timestamp;
        this.zzd = origin;
        this.zze = eventName;
        this.ccg = params;
        this.zzg = internal;
        this.zzh = realtime;
    }

    @Override
    final void zza() throws RemoteException {
        Long timestamp = this.bhE;
        // A null timestamp falls back to the inherited bhy, so a Long of 5 is sent as 5 while null
        // sends whatever bhy holds.
        long time = timestamp == null ? bhy : timestamp.longValue();
        ccx.cca.logEvent(zzd, zze, ccg, zzg, zzh, time);
    }
}
