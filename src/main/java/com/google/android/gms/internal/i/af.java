/*
 * Forwards an Activity creation to cca.onActivityCreated on the outer instance, reached through
 * the callbacks object's this$0.
 */
package com.google.android.gms.internal.i;

import android.app.Activity;
import android.os.Bundle;
import android.os.RemoteException;
import com.google.android.gms.c.d_2;

final class af extends h.a_2 {
    private final h.b_2 ccA;
    private final Bundle cce;
    private final Activity ccz;

    af(
            h.b_2 callbacks,
            Bundle savedState,
            Activity activity) {
        callbacks.this$0.super();
        this.ccA = callbacks;
        this.cce = savedState;
        this.ccz = activity;
    }

    @Override
    final void zza() throws RemoteException {
        // The bundle sent is a new one built here, never the caller's saved-state bundle itself.
        Bundle bundle;
        // Only the screen service state is passed on, not the whole saved bundle.
        if (cce != null) {
            bundle = new Bundle();
            if (cce.containsKey("com.google.app_measurement.screen_service")) {
                Object o = cce.get("com.google.app_measurement.screen_service");
                // A key holding anything other than a Bundle is skipped, so the forwarded bundle
                // is then empty but still non-null.
                if (o instanceof Bundle) {
                    bundle.putBundle("com.google.app_measurement.screen_service", (Bundle)o);
                }
            }
        } else {
            // Null saved state stays null instead of becoming an empty bundle.
            bundle = null;
        }
        ccA.this$0.cca.onActivityCreated(d_2.I(ccz), bundle, bhG);
    }
}
