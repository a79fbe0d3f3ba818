/*
 * Receiving side for the move listener: dispatchTransaction maps code 1 to onCameraMove, reading
 * nothing from the data parcel, then writes a no-exception reply. Other codes return false as
 * unhandled.
 */
package com.google.android.gms.maps.delegate;

import android.os.Parcel;

import com.google.android.gms.internal.binder.BinderStub;

public abstract class OnCameraMoveListenerStub extends BinderStub implements OnCameraMoveListener {

    public OnCameraMoveListenerStub() {
        super("com.google.android.gms.maps.internal.IOnCameraMoveListener");
    }

    @Override
    protected final boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags){
        switch( code){
            case 1 :{
                this.onCameraMove();
                reply.writeNoException();
                return true;
            }
            default:
                return false;
        }
    }
}
