// Stand-in for android-maps-utils' GeoJsonLayer: reads a GeoJSON FeatureCollection and puts its point features on the map as markers.
package com.google.maps.android.data.geojson;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class GeoJsonLayer {
    private final GoogleMap map;
    private final List<GeoJsonFeature> features = new ArrayList<>();
    private boolean onMap = false;

    /** Parses the collection now; features without a Point geometry are kept without a marker. */
    public GeoJsonLayer(GoogleMap map, JSONObject geoJsonFile) {
        this.map = map;
        // Only a FeatureCollection's features array is read; the library also accepts a single
        // Feature or a bare geometry at the top level, which gives an empty layer here.
        JSONArray list = geoJsonFile.optJSONArray("features");
        if (list == null) {
            return;
        }
        for (int i = 0; i < list.length(); i++) {
            JSONObject feature = list.optJSONObject(i);
            if (feature != null) {
                features.add(parseFeature(feature));
            }
        }
    }

    private static GeoJsonFeature parseFeature(JSONObject feature) {
        Map<String, String> properties = new HashMap<>();
        JSONObject props = feature.optJSONObject("properties");
        if (props != null) {
            Iterator<String> keys = props.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                properties.put(key, props.isNull(key) ? null : props.opt(key).toString());
            }
        }
        LatLng point = null;
        JSONObject geometry = feature.optJSONObject("geometry");
        // Only Point geometries get a position; LineString, Polygon and multi-geometries, which
        // the library draws as polylines and polygons, get no map object here.
        if (geometry != null && "Point".equals(geometry.optString("type"))) {
            JSONArray coordinates = geometry.optJSONArray("coordinates");
            try {
                if (coordinates != null && coordinates.length() >= 2) {
                    point = new LatLng(coordinates.getDouble(1), coordinates.getDouble(0));
                }
            } catch (JSONException e) {
                point = null;
            }
        }
        return new GeoJsonFeature(feature.optString("id", null), properties, point);
    }

    public Iterable<GeoJsonFeature> getFeatures() {
        return features;
    }

    public void addLayerToMap() {
        if (onMap) {
            return;
        }
        onMap = true;
        for (GeoJsonFeature feature : features) {
            if (feature.point != null) {
                feature.marker = map.addMarker(feature.getPointStyle().toMarkerOptions().position(feature.point));
            }
        }
    }

    public void removeLayerFromMap() {
        onMap = false;
        for (GeoJsonFeature feature : features) {
            if (feature.marker != null) {
                feature.marker.remove();
                feature.marker = null;
            }
        }
    }

    /** The feature drawn as the given map object (a Marker), or null. */
    public GeoJsonFeature getFeature(Object mapObject) {
        for (GeoJsonFeature feature : features) {
            if (feature.marker != null && feature.marker == mapObject) {
                return feature;
            }
        }
        return null;
    }
}
