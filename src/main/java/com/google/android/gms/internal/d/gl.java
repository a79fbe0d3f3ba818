/*
 * Connects to a bound service. The superclass receives the id 40 and the two callbacks, Ky and Kz
 * supply the start action and the interface descriptor, KC returns a fixed number, and for__2
 * turns the returned binder into an interface object.
 */
package com.google.android.gms.internal.d;

import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

public final class gl extends com.google.android.gms.common.internal.i {
    public gl(Context context, Looper looper, com.google.android.gms.common.internal.e_2 connectionSettings,
            com.google.android.gms.common.api.f.b_2 connectedCallback,
            com.google.android.gms.common.api.f.c_2 connectionFailedCallback) {
        super(context, looper, 40, connectionSettings, connectedCallback, connectionFailedCallback);
    }

    @Override
    public final int KC() {
        return 11925000;
    }

    @Override
    protected final String Ky() {
        return "com.google.android.gms.clearcut.service.START";
    }

    @Override
    protected final String Kz() {
        return "com.google.android.gms.clearcut.internal.IClearcutLoggerService";
    }

    @Override
    protected final IInterface for__2(IBinder binder) {
        if (binder == null) {
            return null;
        }
        // When queryLocalInterface yields a gp, that object is used as is; otherwise a new gq
        // wraps the binder.
        IInterface queryLocalInterface = binder.queryLocalInterface("com.google.android.gms.clearcut.internal.IClearcutLoggerService");
        return queryLocalInterface instanceof gp ? (gp) queryLocalInterface : new gq(binder);
    }
}
