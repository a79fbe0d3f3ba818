// Stand-in for Google Play services' SupportMapFragment (Maps SDK): an androidx Fragment whose view is the map's place on screen.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

public class SupportMapFragment extends Fragment {
    private GoogleMap map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout view = new FrameLayout(inflater.getContext());
        if (map != null) {
            map.setView(view);
        }
        return view;
    }

    /** Hands the map to the callback on the main thread, as the SDK does. Call it on the main thread. */
    public void getMapAsync(final OnMapReadyCallback callback) {
        if (map == null) {
            map = new GoogleMap(requireContext().getApplicationContext());
            map.setView(getView());
        }
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
    }
}
