// Stand-in for Google Play services' Maps SDK Marker: a marker on the map, kept in the map's marker list.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
    private final List<Marker> owner;
    private LatLng position;
    private BitmapDescriptor icon;
    private float alpha;
    private float anchorU;
    private float anchorV;
    private String title;

    /** Made by GoogleMap.addMarker, which passes the list the marker lives in. */
    public Marker(MarkerOptions options, List<Marker> owner) {
        this.owner = owner;
        position = options.getPosition();
        icon = options.getIcon();
        alpha = options.getAlpha();
        anchorU = options.getAnchorU();
        anchorV = options.getAnchorV();
        title = options.getTitle();
        owner.add(this);
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng latLng) {
        position = latLng;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void setIcon(BitmapDescriptor iconDescriptor) {
        icon = iconDescriptor;
    }

    public float getAlpha() {
        return alpha;
    }

    public void setAlpha(float value) {
        alpha = value;
    }

    public void setAnchor(float u, float v) {
        anchorU = u;
        anchorV = v;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String value) {
        title = value;
    }

    public void remove() {
        owner.remove(this);
    }
}
