package com.google.android.gms.internal.i;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class a_2 implements IInterface {
    private final IBinder bwD;
    private final String bhi;

    protected a_2(IBinder remote, String descriptor) {
        this.bwD = remote;
        this.bhi = descriptor;
    }

    @Override
    public IBinder asBinder() {
        return bwD;
    }

    /**
     * Every request parcel starts with the interface token for bhi. The caller must pass the
     * returned parcel to byte_ or case_, which always recycle it.
     */
    protected final Parcel Sl() {
        Parcel parcel = Parcel.obtain();
        parcel.writeInterfaceToken(bhi);
        return parcel;
    }

    // The reply parcel is handed to the caller, who has to recycle it.
    protected final Parcel byte_(int code, Parcel data) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            bwD.transact(code, data, reply, 0);
            // readException rethrows any exception the remote side wrote into the reply.
            reply.readException();
        } catch (RuntimeException exception) {
            // On a runtime failure the reply never reaches the caller, so it is recycled before
            // rethrowing.
            reply.recycle();
            throw exception;
        } finally {
            data.recycle();
        }
        return reply;
    }

    /**
     * For calls with no result, both parcels are recycled on every path.
     */
    protected final void case_(int code, Parcel data) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            bwD.transact(code, data, reply, 0);
            reply.readException();
        } finally {
            data.recycle();
            reply.recycle();
        }
    }
}
