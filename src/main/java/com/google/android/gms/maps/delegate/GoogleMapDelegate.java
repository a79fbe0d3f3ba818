/*
 * Binder-facing contract for a map controller: adding polylines, polygons, circles and markers,
 * moving or animating the camera, registering camera and click listeners, and setting traffic,
 * indoor and map-type options. Camera changes travel as opaque ObjectWrapper values rather than
 * concrete types. Projection and UI settings are reached through further delegates returned by the
 * getters. Every method declares RemoteException because an implementation may live in another
 * process.
 */
package com.google.android.gms.maps.delegate;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.internal.binder.Circle;
import com.google.android.gms.internal.binder.Marker;
import com.google.android.gms.internal.binder.Polygon;
import com.google.android.gms.internal.binder.Polyline;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.wrapper.ObjectWrapper;

public interface GoogleMapDelegate extends IInterface{

    Polyline addPolyline(PolylineOptions polylineOptions) throws RemoteException;

    void clear() throws RemoteException;

    void animateCamera(ObjectWrapper objectWrapper, int durationMs, CameraUpdateCallbackParams callbackParams) throws RemoteException;

    void setOnCameraChangeListener(OnCameraChangeListener onCameraChangeListener) throws RemoteException;

    void setOnCameraIdleListener(OnCameraIdleListener onCameraIdleListener) throws RemoteException;

    void setOnCameraMoveListener(OnCameraMoveListener onCameraMoveListener) throws RemoteException;

    void setOnCameraMoveStartedListener(OnCameraMoveStartedListener onCameraMoveStartedListener) throws RemoteException;

    void setOnMapClickListener(OnMapClickListenerDelegate onMapClickListener) throws RemoteException;

    void setOnMarkerClickListener(OnMarkerClickListenerDelegate onMarkerClickListener) throws RemoteException;

    /**
     * Takes only the wrapped update, while animateCamera also takes a duration and callback
     * parameters.
     */
    void moveCamera(ObjectWrapper objectWrapper) throws RemoteException;

    CameraPosition getCameraPosition() throws RemoteException;

    Marker addMarker(MarkerOptions options) throws RemoteException;

    boolean isTrafficEnabled(boolean enabled) throws RemoteException;

    void setTrafficEnabled(boolean enabled) throws RemoteException;

    void setMapType(int mapType) throws RemoteException;

    Polygon addPolygon(PolygonOptions options) throws RemoteException;

    Circle addCircle(CircleOptions options) throws RemoteException;

    void setIndoorEnabled(boolean enabled) throws RemoteException;

    void zoomToBounds(ObjectWrapper objectWrapper) throws RemoteException;

    void zoomBy(float zoomAmount) throws RemoteException;

    void zoomTo(float zoom) throws RemoteException;

    /**
     * Returns another delegate rather than data, so each projection query becomes a separate call
     * on that delegate.
     */
    ProjectionDelegate getProjection() throws RemoteException;

    UiSettingsDelegate getUiSettings() throws RemoteException;
}
