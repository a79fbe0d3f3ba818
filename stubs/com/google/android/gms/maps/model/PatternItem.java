// Stand-in for Google Play services' Maps SDK PatternItem: one element of a stroke pattern.
package com.google.android.gms.maps.model;

public class PatternItem {
    public final Float length;

    PatternItem(Float length) {
        this.length = length;
    }
}
