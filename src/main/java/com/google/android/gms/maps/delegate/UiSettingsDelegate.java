/*
 * Binder contract for two boolean UI toggles, the compass and the my-location button.
 */
package com.google.android.gms.maps.delegate;

import android.os.IInterface;
import android.os.RemoteException;

public interface UiSettingsDelegate extends IInterface{

    void setCompassEnabled(boolean enabled) throws RemoteException;

    void setMyLocationButtonEnabled(boolean enabled) throws RemoteException;
}
