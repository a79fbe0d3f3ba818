/*
 * Binder interface with one no-argument callback, implemented through its stub.
 */
package com.google.android.gms.maps.delegate;

import android.os.IInterface;

public interface OnCameraMoveListener extends IInterface{

    void onCameraMove();
}
