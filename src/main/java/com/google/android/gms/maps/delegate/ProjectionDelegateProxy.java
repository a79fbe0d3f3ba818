/*
 * Client-side proxy for projection queries. toScreenLocation sends a LatLng under code 2 and
 * returns the strong binder from the reply wrapped as an ObjectWrapper. getVisibleRegion sends a
 * request with no arguments under code 3 and reads a VisibleRegion parcelable back. Both recycle
 * the reply once the result is extracted.
 */
package com.google.android.gms.maps.delegate;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.internal.binder.BinderProxy;
import com.google.android.gms.internal.binder.ParcelUtils;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.VisibleRegion;
import com.google.android.gms.wrapper.ObjectWrapper;

public final class ProjectionDelegateProxy extends BinderProxy implements ProjectionDelegate {

    ProjectionDelegateProxy(IBinder b){
        super(b, "com.google.android.gms.maps.internal.IProjectionDelegate");
    }

    @Override
    public final ObjectWrapper toScreenLocation(final LatLng l) throws RemoteException {
        final Parcel obtainParcel = this.obtainParcel();
        ParcelUtils.writeParcelable(obtainParcel, l);
        final Parcel transactForResult = this.transactForResult(2, obtainParcel);
        final ObjectWrapper asObjectWrapper = ObjectWrapper.Stub.asObjectWrapper(transactForResult.readStrongBinder());
        transactForResult.recycle();
        return asObjectWrapper;
    }
    @Override
    public final VisibleRegion getVisibleRegion() throws RemoteException {
        // No arguments are written, so the request carries only what obtainParcel itself puts in
        // it.
        final Parcel transactForResult = this.transactForResult(3, this.obtainParcel());
        // The VisibleRegion is built from the reply's bytes by its CREATOR, so it stays usable
        // after the reply is recycled below.
        final VisibleRegion visibleRegion = ParcelUtils.readParcelable(transactForResult, VisibleRegion.CREATOR);
        transactForResult.recycle();
        return visibleRegion;
    }
}
