// Stand-in for Google Play services' Maps SDK CameraUpdateFactory: builds the camera moves the app asks for.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLng(final LatLng latLng) {
        return new CameraUpdate((current, width, height, density) ->
                new CameraPosition(latLng, current.zoom, current.tilt, current.bearing));
    }

    public static CameraUpdate zoomTo(final float zoom) {
        return new CameraUpdate((current, width, height, density) ->
                new CameraPosition(current.target, zoom, current.tilt, current.bearing));
    }

    public static CameraUpdate scrollBy(final float xPixel, final float yPixel) {
        return new CameraUpdate((current, width, height, density) -> {
            Projection projection = new Projection(current, width, height, density);
            LatLng target = projection.fromScreenLocation(
                    new Point(Math.round(width / 2.0f + xPixel), Math.round(height / 2.0f + yPixel)));
            return new CameraPosition(target, current.zoom, current.tilt, current.bearing);
        });
    }

    /** Fits the bounds into the map view, less padding on each side. */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        // The map's current size is used, which falls back to the screen size before layout; the
        // SDK throws IllegalStateException when this update is applied to a map that has not been
        // laid out yet.
        return new CameraUpdate((current, width, height, density) ->
                fit(current, bounds, width, height, padding, density));
    }

    /** Fits the bounds into a box of the given size in pixels, less padding on each side. */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int width, final int height,
                                               final int padding) {
        return new CameraUpdate((current, mapWidth, mapHeight, density) ->
                fit(current, bounds, width, height, padding, density));
    }

    private static CameraPosition fit(CameraPosition current, LatLngBounds bounds, int width, int height,
                                      int padding, float density) {
        double spanX = Projection.x(bounds.northeast.longitude) - Projection.x(bounds.southwest.longitude);
        if (spanX < 0) {
            spanX += 1.0;
        }
        double spanY = Projection.y(bounds.southwest.latitude) - Projection.y(bounds.northeast.latitude);
        double room = Math.max(1, width - 2 * padding);
        double roomY = Math.max(1, height - 2 * padding);
        double zoomX = spanX > 0 ? log2(room / (256.0 * density * spanX)) : 21.0;
        double zoomY = spanY > 0 ? log2(roomY / (256.0 * density * spanY)) : 21.0;
        double centreY = (Projection.y(bounds.southwest.latitude) + Projection.y(bounds.northeast.latitude)) / 2.0;
        LatLng centre = new LatLng(Projection.latitude(centreY), bounds.getCenter().longitude);
        // Tilt and bearing are kept from the current camera, whereas the SDK's bounds update sets
        // both to 0.
        return new CameraPosition(centre, (float) Math.min(zoomX, zoomY), current.tilt, current.bearing);
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2.0);
    }
}
