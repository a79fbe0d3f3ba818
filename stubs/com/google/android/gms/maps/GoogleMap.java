// Stand-in for Google Play services' GoogleMap (Maps SDK): keeps what the app adds (markers, lines, areas, circles, camera, listeners) so a run can read it.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnCameraMoveListener {
        void onCameraMove();
    }

    public interface OnCameraMoveStartedListener {
        int REASON_GESTURE = 1;
        int REASON_API_ANIMATION = 2;
        int REASON_DEVELOPER_ANIMATION = 3;

        void onCameraMoveStarted(int reason);
    }

    public final List<Marker> markers = new CopyOnWriteArrayList<>();
    public final List<Polyline> polylines = new CopyOnWriteArrayList<>();
    public final List<Polygon> polygons = new CopyOnWriteArrayList<>();
    public final List<Circle> circles = new CopyOnWriteArrayList<>();

    public int mapType = MAP_TYPE_NORMAL;
    public boolean trafficEnabled = false;
    public boolean indoorEnabled = true;
    public boolean myLocationEnabled = false;
    public float minZoomPreference = 2.0f;
    public float maxZoomPreference = 21.0f;

    public OnMapClickListener onMapClickListener;
    public OnMarkerClickListener onMarkerClickListener;
    public OnCameraChangeListener onCameraChangeListener;
    public OnCameraIdleListener onCameraIdleListener;
    public OnCameraMoveListener onCameraMoveListener;
    public OnCameraMoveStartedListener onCameraMoveStartedListener;

    private final Context context;
    private final UiSettings uiSettings = new UiSettings();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile CameraPosition camera = new CameraPosition(new LatLng(0.0, 0.0), 2.0f, 0.0f, 0.0f);
    private View view;
    private boolean cameraEventsPending = false;

    GoogleMap(Context context) {
        this.context = context;
    }

    /** The view the map draws in; its size is the map's size. */
    void setView(View view) {
        this.view = view;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void moveCamera(CameraUpdate update) {
        applyCamera(update);
    }

    public void animateCamera(CameraUpdate update) {
        applyCamera(update);
    }

    /** The stand-in has no animation: the camera jumps, and the callback hears onFinish on the main thread. */
    public void animateCamera(CameraUpdate update, int durationMs, final CancelableCallback callback) {
        applyCamera(update);
        if (callback != null) {
            mainHandler.post(callback::onFinish);
        }
    }

    public Projection getProjection() {
        return new Projection(camera, width(), height(), density());
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMapType(int type) {
        mapType = type;
    }

    public void setTrafficEnabled(boolean enabled) {
        trafficEnabled = enabled;
    }

    /** Returns whether indoor maps could be turned on, as the SDK does; here always. */
    public boolean setIndoorEnabled(boolean enabled) {
        indoorEnabled = enabled;
        return true;
    }

    public void setMyLocationEnabled(boolean enabled) {
        // Only the flag is stored, with no permission check; the SDK throws SecurityException when
        // no location permission has been granted.
        myLocationEnabled = enabled;
    }

    public void setMinZoomPreference(float zoom) {
        minZoomPreference = zoom;
        camera = clamp(camera);
    }

    public void setMaxZoomPreference(float zoom) {
        maxZoomPreference = zoom;
        camera = clamp(camera);
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        onCameraChangeListener = listener;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        onCameraIdleListener = listener;
    }

    public void setOnCameraMoveListener(OnCameraMoveListener listener) {
        onCameraMoveListener = listener;
    }

    public void setOnCameraMoveStartedListener(OnCameraMoveStartedListener listener) {
        onCameraMoveStartedListener = listener;
    }

    public Marker addMarker(MarkerOptions options) {
        return new Marker(options, markers);
    }

    public Polyline addPolyline(PolylineOptions options) {
        return new Polyline(options, polylines);
    }

    public Polygon addPolygon(PolygonOptions options) {
        return new Polygon(options, polygons);
    }

    public Circle addCircle(CircleOptions options) {
        return new Circle(options, circles);
    }

    public void clear() {
        markers.clear();
        polylines.clear();
        polygons.clear();
        circles.clear();
    }

    /**
     * Sets the camera at once, then tells the camera listeners on the main thread, as the SDK does
     * after a move it was asked for: move started, move, change, idle (moves made in one go are told once).
     */
    private void applyCamera(CameraUpdate update) {
        camera = clamp(update.change.apply(camera, width(), height(), density()));
        synchronized (this) {
            if (cameraEventsPending) {
                return;
            }
            cameraEventsPending = true;
        }
        mainHandler.post(() -> {
            synchronized (GoogleMap.this) {
                cameraEventsPending = false;
            }
            if (onCameraMoveStartedListener != null) {
                onCameraMoveStartedListener.onCameraMoveStarted(OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION);
            }
            if (onCameraMoveListener != null) {
                onCameraMoveListener.onCameraMove();
            }
            if (onCameraChangeListener != null) {
                onCameraChangeListener.onCameraChange(camera);
            }
            if (onCameraIdleListener != null) {
                onCameraIdleListener.onCameraIdle();
            }
        });
    }

    private CameraPosition clamp(CameraPosition position) {
        float zoom = Math.max(minZoomPreference, Math.min(maxZoomPreference, position.zoom));
        return zoom == position.zoom ? position
                : new CameraPosition(position.target, zoom, position.tilt, position.bearing);
    }

    private DisplayMetrics metrics() {
        return context.getResources().getDisplayMetrics();
    }

    private int width() {
        return view != null && view.getWidth() > 0 ? view.getWidth() : metrics().widthPixels;
    }

    private int height() {
        return view != null && view.getHeight() > 0 ? view.getHeight() : metrics().heightPixels;
    }

    private float density() {
        return metrics().density;
    }
}
