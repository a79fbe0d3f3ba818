/*
 * Receiving side of the map-ready callback. For code 1 it reads a strong binder from the data
 * parcel and turns it into a GoogleMapDelegate. It passes that to onMapReady, then writes a
 * no-exception reply. Other codes return false as unhandled.
 */
package com.google.android.gms.maps.delegate;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

import com.google.android.gms.internal.binder.BinderStub;

public abstract class OnMapReadyCallbackStub extends BinderStub implements OnMapReadyCallback {

    public OnMapReadyCallbackStub() {
        super("com.google.android.gms.maps.internal.IOnMapReadyCallback");
    }

    @Override
    protected final boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) {
        switch (code) {
            case 1: {
                IBinder binder = data.readStrongBinder();
                GoogleMapDelegate delegate;
                // A null binder is forwarded as a null delegate, so onMapReady implementations
                // must accept null.
                if (binder == null) {
                    delegate = null;
                } else {
                    // Use the in-process implementation if there is one, otherwise wrap the remote binder.
                    IInterface localInterface = binder.queryLocalInterface("com.google.android.gms.maps.internal.IGoogleMapDelegate");
                    // The descriptor queried must equal the one the local implementation was
                    // attached with; otherwise queryLocalInterface yields null and even an
                    // in-process object is reached through a proxy.
                    delegate = localInterface instanceof GoogleMapDelegate ? (GoogleMapDelegate) localInterface : new GoogleMapDelegateProxy(binder);
                }
                this.onMapReady(delegate);
                reply.writeNoException();
                return true;
            }
            default:
                return false;
        }
    }
}
