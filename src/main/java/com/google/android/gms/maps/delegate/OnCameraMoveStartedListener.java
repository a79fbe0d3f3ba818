/*
 * Binder interface whose single callback receives one int, read from the parcel by its stub.
 */
package com.google.android.gms.maps.delegate;

import android.os.IInterface;

public interface OnCameraMoveStartedListener extends IInterface{

    void onCameraMoveStarted(int i);
}
