// Stand-in for Google Play services' Maps SDK Gap: a stroke pattern gap of a given length in pixels.
package com.google.android.gms.maps.model;

public final class Gap extends PatternItem {
    public Gap(float length) {
        super(length);
    }
}
