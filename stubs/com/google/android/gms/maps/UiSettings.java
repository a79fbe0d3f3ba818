// Stand-in for Google Play services' Maps SDK UiSettings: the map's on-screen controls, kept as flags.
package com.google.android.gms.maps;

public final class UiSettings {
    public boolean compassEnabled = true;
    public boolean myLocationButtonEnabled = true;

    UiSettings() {
    }

    public void setCompassEnabled(boolean enabled) {
        compassEnabled = enabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }
}
