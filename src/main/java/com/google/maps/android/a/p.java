package com.google.maps.android.a;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

/**
 * Handles the addition or removal of feature map objects from the map.
 * Also keeps track of which map object belongs to which feature.
 */
class p implements Observer {

    private boolean attached;

    private final m pointFactory;
    private final g lineFactory;
    private final o polygonFactory;

    /**
     * Map to track the Feature and object to be drawn on the map
     */
    private final a_2<b_2> features = new a_2<>();

    /**
     * Marks a feature that has no object on the map
     */
    private static final Object EMPTY = null;

    private com.google.android.gms.maps.GoogleMap map;

    /**
     * Copies the given entries but draws nothing until attach(). Each feature gets the shared
     * default factories for any it lacks.
     */
    p(com.google.android.gms.maps.GoogleMap map, HashMap<b_2, Object> features) {
        this.map = map;
        this.features.putAll(features);

        // Keep track of whether features are currently placed on the map
        attached = false;

        // Set the default factories
        pointFactory = new m();
        lineFactory = new g();
        polygonFactory = new o();

        // Set default factories to features
        for (b_2 feature : getFeatures()) {
            ensureStyles(feature);
        }
    }

    /**
     * Removes the map object or list of map objects from the map
     *
     * @param object   Map object to remove from the map
     */
    private static void removeFromMap(Object object) {
        if (object instanceof com.google.android.gms.maps.model.Marker) {
            ((com.google.android.gms.maps.model.Marker) object).remove();
        } else if (object instanceof com.google.android.gms.maps.model.Polyline) {
            ((com.google.android.gms.maps.model.Polyline) object).remove();
        } else if (object instanceof com.google.android.gms.maps.model.Polygon) {
            ((com.google.android.gms.maps.model.Polygon) object).remove();
        }  else if (object instanceof java.util.ArrayList) {
            ArrayList mapObjects = (ArrayList) object;
            for (Object tempObject : mapObjects) {
                removeFromMap(tempObject);
            }
        }
    }

    /**
     * Adds all the features contained in the renderer to the map
     *
     */
    void attach() {
        // A second attach() does nothing. The flag is set before the loop so that addFeature draws
        // each feature and observes it, instead of only storing EMPTY.
        if (!attached) {
            attached = true;
            for (b_2 feature : getFeatures()) {
                addFeature(feature);
            }
        }
    }

    /**
     * Gets the features in the renderer
     *
     * @return Set of features
     */
    Set<b_2> getFeatures() {
        return features.keySet();
    }

    /**
     * Finds the feature that the given map object belongs to
     *
     * @param object
     * @return Feature of the object
     */
    b_2 getFeature(Object object) {
        return features.aR(object);
    }


    /**
     * Gives the feature the default factories for any factory it does not have yet
     *
     * @param feature
     */
    private void ensureStyles(b_2 feature) {
        // Only null factories are filled in; a factory the feature already has is kept. All
        // features share the same default instances.
        if (feature.atC() == null) {
            feature.do__2(pointFactory);
        }
        if (feature.atD() == null) {
            feature.do__3(lineFactory);
        }
        if (feature.atE() == null) {
            feature.do__4(polygonFactory);
        }
    }

    /**
     * Adds the specified Feature to the map (if the renderer has already been attached to the
     * map); also keeps track of the Feature being passed through
     *
     * @param feature Feature to be added
     */
    void addFeature(b_2 feature) {
        // Stays EMPTY when not attached or when atG() is false. The entry is still stored, so
        // attach() can draw it later.
        Object styleObject = EMPTY;

        ensureStyles(feature);
        if (attached) {
            // Observe changes of the Feature
            feature.addObserver(this);
            // Removes the old drawing first so re-adding a feature leaves no duplicate objects on
            // the map.
            if (features.containsKey(feature)) {
                removeFromMap(features.get(feature));
            }
            if (feature.atG()) {
                styleObject = createMapObject(feature, feature.atF());
            }
        }
        features.put(feature, styleObject);
    }

    /**
     * Removes all the features from the map that is associate with the Feature renderer
     */
    void detach() {
        // Entries keep their stored values, so a later attach() redraws the same set of features.
        if (attached) {
            // Remove from map all placemarks & unregister as observers
            for (b_2 feature : features.keySet()) {
                removeFromMap(features.get(feature));
                feature.deleteObserver(this);
            }
            attached = false;
        }
    }

    /**
     * Converts the geometry to the corresponding map object
     *
     * @param feature     Feature containing the factories
     * @param geometry    Geometry to add to the map
     * @return            Corresponding map object
     */
    private Object createMapObject(b_2 feature, c_2 geometry) {
        // Dispatches on the GeoJSON type name, and each cast must match that name. An unknown type
        // yields null, which update() treats like EMPTY.
        Object object = null;

        String geoJsonGeometryType = geometry.getType();

        if (geoJsonGeometryType.equals("Point")) {
            object = createPoint(feature.atC(), (l) geometry);
        } else if (geoJsonGeometryType.equals("LineString")) {
            object = createLine(feature.atD(), (f) geometry);
        } else if (geoJsonGeometryType.equals("Polygon")) {
            object = createPolygon(feature.atE(), (n) geometry);
        } else if (geoJsonGeometryType.equals("MultiPoint")) {
            object = createMultiPoint(feature.atC(), (i) geometry);
        } else if (geoJsonGeometryType.equals("MultiLineString")) {
            object = createMultiLine(feature.atD(), (h) geometry);
        } else if (geoJsonGeometryType.equals("MultiPolygon")) {
            object = createMultiPolygon(feature.atE(), (j) geometry);
        } else if (geoJsonGeometryType.equals("GeometryCollection")) {
            // Members of a collection are drawn with this same feature's factories.
            object = createCollection(feature, ((d_2) geometry).atH());
        }
        return object;
    }


    /**
     * Draws a marker onto the map with the respective options
     *
     * @param factory       Factory used to create the respective options
     * @param geometry      Geometry contains the coordinates of the marker
     * @return              Marker on the map
     */
    private com.google.android.gms.maps.model.Marker createPoint(m factory,
                                                                     l geometry) {
        // Options come from the factory on every call and are added to whatever map is current.
        com.google.android.gms.maps.model.MarkerOptions markerOptions = factory.atV();
        markerOptions.position(geometry.atT());
        return map.addMarker(markerOptions);
    }

    /**
     * Draws a set of markers onto the map with the respective options
     *
     * @param factory       Factory used to create the respective options
     * @param geometry      Geometries contains the set of point coordinates
     * @return              Set of markers on the map
     */
    private ArrayList<com.google.android.gms.maps.model.Marker> createMultiPoint(m factory, i geometry) {
        ArrayList<com.google.android.gms.maps.model.Marker> pointArrayList = new ArrayList<>();
        for (l point : geometry.YU()) {
            pointArrayList.add(createPoint(factory, point));
        }
        return pointArrayList;
    }

    /**
     * Draws a Polyline onto the map with the respective options
     *
     * @param factory       Factory used to create the respective options
     * @param geometry      Geometry contains the coordinates to draw the polyline
     * @return              Polyline on the map
     */
    private com.google.android.gms.maps.model.Polyline createLine(g factory,
                                                                f geometry) {
        com.google.android.gms.maps.model.PolylineOptions polylineOptions = factory.atN();
        polylineOptions.addAll(geometry.atL());
        com.google.android.gms.maps.model.Polyline polyline = map.addPolyline(polylineOptions);
        // Polylines and polygons are not clickable by default in the Maps SDK, so each is enabled
        // after it is added.
        polyline.setClickable(true);
        return polyline;
    }

    /**
     * Draws a set of Polylines onto the map with the respective options
     *
     * @param factory       Factory used to create the respective options
     * @param geometry      Geometries contains the coordinates to draw the polyline
     * @return              Set of polylines on the map
     */
    private ArrayList<com.google.android.gms.maps.model.Polyline> createMultiLine(g factory,
                                                                    h geometry) {
        ArrayList<com.google.android.gms.maps.model.Polyline> polylineArray = new ArrayList<>();
        for (f lineString : geometry.atO()) {
            polylineArray.add(createLine(factory, lineString));
        }
        return polylineArray;
    }

    /**
     * Draws a polygon onto the map with the respective options
     *
     * @param factory       Factory used to create the respective options
     * @param geometry      Geometry containing the coordinates to draw the polygon
     * @return              Polygon on the map
     */
    private com.google.android.gms.maps.model.Polygon createPolygon(o factory,
                                                                 n geometry) {
        com.google.android.gms.maps.model.PolygonOptions polygonOptions = factory.atW();
        // Ring 0 goes to addAll and every later ring to addHole, matching GeoJSON order where ring
        // 0 is the exterior and the rest are holes. At least one ring is required, or get(0)
        // throws.
        polygonOptions.addAll((Iterable) geometry.atL().get(0));
        for (int x = 1; x < geometry.atL().size(); x++) {
            polygonOptions.addHole((Iterable) geometry.atL().get(x));
        }
        com.google.android.gms.maps.model.Polygon polygon = map.addPolygon(polygonOptions);
        polygon.setClickable(true);
        return polygon;
    }

    /**
     * Draws a set of polygons onto the map with the respective options
     *
     * @param factory       Factory used to create the respective options
     * @param geometry      Geometries contains the coordinates to draw the polygon
     * @return              Set of polygons on the map
     */
    private ArrayList<com.google.android.gms.maps.model.Polygon> createMultiPolygon(o factory, j geometry) {
        // Each part is drawn on its own. The list is stored as one entry so removeFromMap clears
        // all parts together, and an empty geometry gives an empty list.
        ArrayList<com.google.android.gms.maps.model.Polygon> polygonArray = new ArrayList<>();
        for (n polygon : geometry.atP()) {
            polygonArray.add(createPolygon(factory, polygon));
        }
        return polygonArray;
    }

    /**
     * Draws a collection of geometries onto the map
     *
     * @param mapObject         Feature containing the factories for the geometries
     * @param geometries        List of geometries to be placed onto the map
     * @return                  List of Map objects drawn onto the map
     */
    private ArrayList<Object> createCollection(b_2 mapObject, List<c_2> geometries) {
        ArrayList<Object> mapObjects = new ArrayList<>();
        for (c_2 geometry : geometries) {
            mapObjects.add(createMapObject(mapObject, geometry));
        }
        return mapObjects;
    }

    private void refresh(b_2 feature) {
        replaceMap(feature, map);
    }

    /**
     * The entry is set to EMPTY before the redraw, so if the new map is null or atG() is false, it
     * no longer points at removed objects. refresh() passes the current map, so it only redraws.
     */
    private void replaceMap(b_2 feature, com.google.android.gms.maps.GoogleMap map) {
        // Remove all of currently attached objects
        removeFromMap(features.get(feature));

        features.put(feature, EMPTY);

        // Replace the map
        this.map = map;

        if (map != null && feature.atG()) {
            // Recreate the objects of the feature on the map
            features.put(feature, createMapObject(feature, feature.atF()));
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        // EMPTY is null, so an entry stored as EMPTY and one whose geometry produced null both
        // count as not drawn. Drawn with atG() true is redrawn, drawn with atG() false is removed,
        // and not drawn with atG() true is added.
        if (observable instanceof b_2) {
            // Observable is a Feature
            b_2 feature = (b_2) observable;
            boolean isInFeature = features.get(feature) != EMPTY;
            if (isInFeature && feature.atG()) {
                refresh(feature);
            } else if (isInFeature && !feature.atG()) {
                removeFromMap(features.get(feature));
                features.put(feature, EMPTY);
            } else if (!isInFeature && feature.atG()) {
                addFeature(feature);
            }

        }
    }
}
