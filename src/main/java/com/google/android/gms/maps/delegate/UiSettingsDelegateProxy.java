/*
 * Client-side proxy for UI settings: each setter writes its boolean with ParcelUtils.writeBoolean
 * and sends it with transact. Unlike the other proxies, which call transactForResult, nothing is
 * read back here.
 */
package com.google.android.gms.maps.delegate;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.internal.binder.BinderProxy;
import com.google.android.gms.internal.binder.ParcelUtils;

public final class UiSettingsDelegateProxy extends BinderProxy implements UiSettingsDelegate {

    UiSettingsDelegateProxy(IBinder b){
        super(b, "com.google.android.gms.maps.internal.IUiSettingsDelegate");
    }

    @Override
    public final void setCompassEnabled(boolean enabled) throws RemoteException {
        Parcel obtainParcel = obtainParcel();
        ParcelUtils.writeBoolean(obtainParcel, enabled);
        // Code 3 selects the compass setting and 16 the location button; these numbers must match
        // the remote interface's transaction numbering.
        transact(3,obtainParcel);
    }
    @Override
    public final void setMyLocationButtonEnabled(final boolean b) throws RemoteException {
        final Parcel obtainParcel = this.obtainParcel();
        ParcelUtils.writeBoolean(obtainParcel, b);
        this.transact(16, obtainParcel);
    }
}
