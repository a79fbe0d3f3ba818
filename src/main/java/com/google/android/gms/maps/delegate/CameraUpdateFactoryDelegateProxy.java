/*
 * Client-side proxy that turns camera-update factory requests into binder transactions on a remote
 * object. Each method obtains a fresh parcel and writes its arguments in a fixed order. It sends
 * them under its own transaction code through transactForResult, then reads a strong binder from
 * the reply and wraps it as an ObjectWrapper. That is the kind of value
 * GoogleMapDelegate.moveCamera and animateCamera accept. The reply parcel is recycled before
 * returning, so the wrapper is the only result that outlives the call.
 */
package com.google.android.gms.maps.delegate;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.internal.binder.BinderProxy;
import com.google.android.gms.internal.binder.ParcelUtils;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.wrapper.ObjectWrapper;

public final class CameraUpdateFactoryDelegateProxy extends BinderProxy implements CameraUpdateFactoryDelegate {

    /**
     * Package-private, so only code in this package can create one; the descriptor string names
     * the remote interface the binder is expected to implement.
     */
    CameraUpdateFactoryDelegateProxy(IBinder b){
        super(b, "com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate");
    }

    @Override
    public final ObjectWrapper newXY(float x, float y) throws RemoteException {
        Parcel obtainParcel = obtainParcel();
        obtainParcel.writeFloat(x);
        obtainParcel.writeFloat(y);
        // The same local now holds the reply parcel; x is written before y, and the remote side
        // must read them in that order.
        obtainParcel = transactForResult(3, obtainParcel);
        ObjectWrapper asObjectWrapper = ObjectWrapper.Stub.asObjectWrapper(obtainParcel.readStrongBinder());
        obtainParcel.recycle();
        return asObjectWrapper;
    }
    @Override
    public final ObjectWrapper newZoom(final float z) throws RemoteException {
        Parcel obtainParcel = this.obtainParcel();
        obtainParcel.writeFloat(z);
        final Parcel transactForResult = this.transactForResult(4, obtainParcel);
        final ObjectWrapper asObjectWrapper = ObjectWrapper.Stub.asObjectWrapper(transactForResult.readStrongBinder());
        transactForResult.recycle();
        return asObjectWrapper;
    }
    @Override
    public final ObjectWrapper newLatLng(final LatLng l) throws RemoteException {
        Parcel obtainParcel = this.obtainParcel();
        ParcelUtils.writeParcelable(obtainParcel, l);
        final Parcel transactForResult = this.transactForResult(8, obtainParcel);
        final ObjectWrapper asObjectWrapper = ObjectWrapper.Stub.asObjectWrapper(transactForResult.readStrongBinder());
        transactForResult.recycle();
        return asObjectWrapper;
    }
    @Override
    public final ObjectWrapper newLatLngBounds(final LatLngBounds l, final int n) throws RemoteException {
        Parcel obtainParcel = this.obtainParcel();
        ParcelUtils.writeParcelable(obtainParcel, l);
        // The int follows the bounds in the parcel, so swapping these two writes would shift every
        // value the remote side reads.
        obtainParcel.writeInt(n);
        final Parcel transactForResult = this.transactForResult(10, obtainParcel);
        final ObjectWrapper asObjectWrapper = ObjectWrapper.Stub.asObjectWrapper(transactForResult.readStrongBinder());
        transactForResult.recycle();
        return asObjectWrapper;
    }
    @Override
    public final ObjectWrapper newLatLngBoundsPadding(final LatLngBounds l, final int n, final int n2, final int n3) throws RemoteException {
        Parcel obtainParcel = this.obtainParcel();
        // Bounds first, then the three ints in parameter order n, n2, n3; nothing here gives the
        // ints a meaning, so only their order is fixed.
        ParcelUtils.writeParcelable(obtainParcel, l);
        obtainParcel.writeInt(n);
        obtainParcel.writeInt(n2);
        obtainParcel.writeInt(n3);
        final Parcel transactForResult = this.transactForResult(11, obtainParcel);
        final ObjectWrapper asObjectWrapper = ObjectWrapper.Stub.asObjectWrapper(transactForResult.readStrongBinder());
        transactForResult.recycle();
        return asObjectWrapper;
    }
}
