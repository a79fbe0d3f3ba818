/*
 * Binder proxy for the street-view panorama delegate that only binds the given IBinder to its
 * interface descriptor and adds no calls of its own.
 */
package com.google.android.gms.maps.delegate;

import android.os.IBinder;

import com.google.android.gms.internal.binder.BinderProxy;

public final class StreetViewPanoramaDelegateProxy extends BinderProxy implements StreetViewPanoramaDelegate {

    StreetViewPanoramaDelegateProxy(IBinder b){
        super(b, "com.google.android.gms.maps.internal.IStreetViewPanoramaDelegate");
    }
}
