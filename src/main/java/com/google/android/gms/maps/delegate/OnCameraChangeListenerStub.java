/*
 * Receiving side of the camera-change listener: for code 1, dispatchTransaction reads a
 * CameraPosition from the data parcel, passes it to onCameraChange and writes an empty
 * no-exception reply. Any other code returns false, reporting it unhandled.
 */
package com.google.android.gms.maps.delegate;

import android.os.Parcel;

import com.google.android.gms.internal.binder.BinderStub;
import com.google.android.gms.internal.binder.ParcelUtils;
import com.google.android.gms.maps.model.CameraPosition;

public abstract class OnCameraChangeListenerStub extends BinderStub implements OnCameraChangeListener {

    public OnCameraChangeListenerStub() {
        super("com.google.android.gms.maps.internal.IOnCameraChangeListener");
    }

    @Override
    protected final boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags){
        switch( code){
            case 1 :{
                onCameraChange(ParcelUtils.readParcelable(data, CameraPosition.CREATOR));
                reply.writeNoException();
                return true;
            }
            default:
                return false;
        }
    }
}
