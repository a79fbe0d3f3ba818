/*
 * Receiving side for the move-started listener: for code 1 it reads one int from the data parcel,
 * forwards it unchanged to onCameraMoveStarted, then writes a no-exception reply. Other codes
 * return false.
 */
package com.google.android.gms.maps.delegate;

import android.os.Parcel;

import com.google.android.gms.internal.binder.BinderStub;

public abstract class OnCameraMoveStartedListenerStub extends BinderStub implements OnCameraMoveStartedListener {

    public OnCameraMoveStartedListenerStub() {
        super("com.google.android.gms.maps.internal.IOnCameraMoveStartedListener");
    }

    @Override
    protected final boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags){
        switch( code){
            case 1 :{
                this.onCameraMoveStarted(data.readInt());
                reply.writeNoException();
                return true;
            }
            default:
                return false;
        }
    }
}
