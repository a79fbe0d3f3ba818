/*
 * Registers a gk listener with the outer instance's cca, wrapping it in a new h.c_2 adapter and
 * recording the listener and adapter as a pair in bhJ.
 */
package com.google.android.gms.internal.i;

import android.os.RemoteException;
import android.util.Log;
import android.util.Pair;
import com.google.android.gms.measurement.internal.gk;

final class ab extends h.a_2 {
    private final h ccb;
    private final gk ccw;

    ab(h outer, gk listener) {
        outer.super();
        this.ccb = outer;
        this.ccw = listener;
    }

    @Override
    final void zza() throws RemoteException {
        // Listeners are compared with equals against each pair's first element; a match only logs
        // a warning and returns, so a duplicate is never added or registered twice.
        for (int i = 0; i < ccb.bhJ.size(); i++) {
            if (ccw.equals(((Pair)ccb.bhJ.get(i)).first)) {
                Log.w(ccb.bhj, "OnEventListener already registered.");
                return;
            }
        }
        h.c_2 adapter = new h.c_2(ccw);
        ccb.bhJ.add(new Pair(ccw, adapter));
        ccb.cca.registerOnMeasurementEventListener(adapter);
    }
}
