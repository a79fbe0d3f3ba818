// Stand-in for Google Play services' Maps SDK Circle: a circle on the map, kept in the map's circle list.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Circle {
    private final List<Circle> owner;
    private final CircleOptions options;

    /** Made by GoogleMap.addCircle, which passes the list the circle lives in. */
    public Circle(CircleOptions options, List<Circle> owner) {
        this.owner = owner;
        this.options = options;
        owner.add(this);
    }

    public LatLng getCenter() {
        return options.getCenter();
    }

    public double getRadius() {
        return options.getRadius();
    }

    public int getFillColor() {
        return options.getFillColor();
    }

    public void remove() {
        owner.remove(this);
    }
}
