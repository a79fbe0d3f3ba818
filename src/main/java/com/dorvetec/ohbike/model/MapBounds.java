package com.dorvetec.ohbike.model;

/**
 * The visible map area sent with list requests, as its south-west and north-east corners.
 */
public class MapBounds {
    public GeoPoint southWest;
    public GeoPoint northEast;

    /**
     * Takes the edges in the order BikeMapManager passes them: east and west longitude, then south
     * and north latitude.
     */
    public MapBounds(double east, double west, double south, double north) {
        southWest = new GeoPoint(south, west);
        northEast = new GeoPoint(north, east);
    }
}
