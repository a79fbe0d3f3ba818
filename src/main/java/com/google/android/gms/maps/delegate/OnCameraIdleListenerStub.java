/*
 * Receiving side for the idle listener: dispatchTransaction maps code 1 to onCameraIdle, reading
 * nothing from the data parcel, then writes a no-exception reply. Other codes return false as
 * unhandled.
 */
package com.google.android.gms.maps.delegate;

import android.os.Parcel;

import com.google.android.gms.internal.binder.BinderStub;

public abstract class OnCameraIdleListenerStub extends BinderStub implements OnCameraIdleListener {

    public OnCameraIdleListenerStub() {
        super("com.google.android.gms.maps.internal.IOnCameraIdleListener");
    }

    @Override
    protected final boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags){
        switch( code){
            case 1 :{
                this.onCameraIdle();
                reply.writeNoException();
                return true;
            }
            default:
                return false;
        }
    }
}
