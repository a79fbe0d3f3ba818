// Stand-in for android-maps-utils' GeoJsonFeature: one feature's properties (as strings), point and point style.
package com.google.maps.android.data.geojson;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.Map;

public class GeoJsonFeature {
    private final String id;
    private final Map<String, String> properties;
    final LatLng point;
    private GeoJsonPointStyle pointStyle;
    Marker marker;

    GeoJsonFeature(String id, Map<String, String> properties, LatLng point) {
        this.id = id;
        this.properties = properties;
        this.point = point;
        setPointStyle(new GeoJsonPointStyle());
    }

    public String getId() {
        return id;
    }

    /** The property's value as text, or null when the feature lacks it. */
    public String getProperty(String property) {
        return properties.get(property);
    }

    public GeoJsonPointStyle getPointStyle() {
        return pointStyle;
    }

    public void setPointStyle(GeoJsonPointStyle style) {
        if (pointStyle != null && pointStyle.feature == this) {
            pointStyle.feature = null;
        }
        pointStyle = style;
        style.feature = this;
        restyle();
    }

    /** Applies the point style to the marker while the feature is on the map. */
    void restyle() {
        if (marker != null) {
            MarkerOptions look = pointStyle.toMarkerOptions();
            marker.setIcon(look.getIcon());
            marker.setTitle(look.getTitle());
            marker.setAlpha(look.getAlpha());
            marker.setAnchor(look.getAnchorU(), look.getAnchorV());
        }
    }
}
