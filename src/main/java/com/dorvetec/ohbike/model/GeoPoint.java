/*
 * Holds one mutable point, with latitude passed first to the constructor, then longitude.
 */
package com.dorvetec.ohbike.model;

/**
 * A latitude/longitude pair (degrees).
 */
public class GeoPoint {
    public double lat;
    public double lng;

    public GeoPoint(double lat, double lng) {
        this.lat = lat;
        this.lng = lng;
    }
}
