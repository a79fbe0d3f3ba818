/*
 * Receiving side of the street-view-panorama-ready callback. For code 1 it reads a strong binder
 * from the data parcel and turns it into a StreetViewPanoramaDelegate. It passes that to
 * onStreetViewPanoramaReady, then writes a no-exception reply. Other codes return false as
 * unhandled.
 */
package com.google.android.gms.maps.delegate;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

import com.google.android.gms.internal.binder.BinderStub;

public abstract class OnStreetViewPanoramaReadyCallbackStub extends BinderStub implements OnStreetViewPanoramaReadyCallback {

    public OnStreetViewPanoramaReadyCallbackStub() {
        super("com.google.android.gms.maps.internal.IOnStreetViewPanoramaReadyCallback");
    }

    @Override
    protected final boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags){
        switch(code){
            case 1 :{
                IBinder binder = data.readStrongBinder();
                StreetViewPanoramaDelegate delegate;
                // A null binder becomes a null delegate, so the callback implementation must
                // handle null.
                if (binder == null) {
                    delegate = null;
                } else {
                    // Use the in-process implementation if there is one, otherwise wrap the remote binder.
                    IInterface localInterface = binder.queryLocalInterface("com.google.android.gms.maps.internal.IStreetViewPanoramaDelegate");
                    // StreetViewPanoramaDelegateProxy declares nothing beyond its constructor, so
                    // in the remote case the callback receives an object with only its base-class
                    // behaviour.
                    delegate = localInterface instanceof StreetViewPanoramaDelegate ? (StreetViewPanoramaDelegate) localInterface : new StreetViewPanoramaDelegateProxy(binder);
                }
                this.onStreetViewPanoramaReady(delegate);
                reply.writeNoException();
                return true;
            }
            default: {
                return false;
            }
        }
    }
}
