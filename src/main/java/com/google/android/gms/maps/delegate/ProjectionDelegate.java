/*
 * Binder contract with two projection queries: a LatLng mapped to an opaque ObjectWrapper result,
 * and a VisibleRegion returned as a parcelable value.
 */
package com.google.android.gms.maps.delegate;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.VisibleRegion;
import com.google.android.gms.wrapper.ObjectWrapper;

public interface ProjectionDelegate extends IInterface{

     ObjectWrapper toScreenLocation(LatLng latlng) throws RemoteException;

      VisibleRegion getVisibleRegion() throws RemoteException;
}
