// Stand-in for android-maps-utils' GeoJsonPointStyle: how a point feature's marker looks; a change restyles the marker on the map.
package com.google.maps.android.data.geojson;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.MarkerOptions;

public class GeoJsonPointStyle {
    private BitmapDescriptor icon;
    private String title;
    private float alpha = 1.0f;
    private float anchorU = 0.5f;
    private float anchorV = 1.0f;
    GeoJsonFeature feature;

    public GeoJsonPointStyle() {
    }

    public void setIcon(BitmapDescriptor bitmap) {
        icon = bitmap;
        changed();
    }

    public void setTitle(String value) {
        title = value;
        changed();
    }

    public void setAlpha(float value) {
        alpha = value;
        changed();
    }

    public void setAnchor(float u, float v) {
        anchorU = u;
        anchorV = v;
        changed();
    }

    /**
     * Only icon, title, alpha and anchor are carried; the library's point style also covers
     * rotation, snippet, visibility, z-index and more.
     */
    public MarkerOptions toMarkerOptions() {
        return new MarkerOptions().icon(icon).title(title).alpha(alpha).anchor(anchorU, anchorV);
    }

    private void changed() {
        if (feature != null) {
            feature.restyle();
        }
    }
}
