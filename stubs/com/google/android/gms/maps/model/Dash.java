// Stand-in for Google Play services' Maps SDK Dash: a stroke pattern dash of a given length in pixels.
package com.google.android.gms.maps.model;

public final class Dash extends PatternItem {
    public Dash(float length) {
        super(length);
    }
}
