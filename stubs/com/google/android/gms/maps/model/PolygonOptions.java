// Stand-in for Google Play services' Maps SDK PolygonOptions: the outline, holes and look of an area.
package com.google.android.gms.maps.model;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

/**
 * This stub keeps no stroke colour, unlike the SDK's PolygonOptions, which offers strokeColor with
 * a black default.
 */
public final class PolygonOptions {
    private final List<LatLng> points = new ArrayList<>();
    private final List<List<LatLng>> holes = new ArrayList<>();
    private int fillColor = Color.TRANSPARENT;
    private float strokeWidth = 10.0f;

    public PolygonOptions addAll(Iterable<LatLng> outline) {
        for (LatLng point : outline) {
            points.add(point);
        }
        return this;
    }

    public PolygonOptions addHole(Iterable<LatLng> hole) {
        List<LatLng> ring = new ArrayList<>();
        for (LatLng point : hole) {
            ring.add(point);
        }
        holes.add(ring);
        return this;
    }

    public PolygonOptions fillColor(int color) {
        fillColor = color;
        return this;
    }

    public PolygonOptions strokeWidth(float width) {
        strokeWidth = width;
        return this;
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public List<List<LatLng>> getHoles() {
        return holes;
    }

    public int getFillColor() {
        return fillColor;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }
}
