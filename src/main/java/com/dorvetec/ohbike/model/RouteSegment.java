package com.dorvetec.ohbike.model;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

/**
 * The outline of one drawn area (MapOverlayUtil.drawRoute); the user is inside when it holds the
 * user's point.
 */
public class RouteSegment {
    public List<LatLng> points;
}
