// Stand-in for the Google Places SDK Places: clients answer from the places file in the app's assets (places.json).
package com.google.android.libraries.places.api;

import android.content.Context;

import com.google.android.libraries.places.api.net.PlacesClient;

public final class Places {
    private static volatile boolean initialized = false;

    private Places() {
    }

    /** The key is not checked: the stand-in asks no server. */
    public static void initialize(Context context, String apiKey) {
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static PlacesClient createClient(Context context) {
        if (!initialized) {
            throw new IllegalStateException("Places must be initialized first.");
        }
        return new AssetPlacesClient(context.getApplicationContext());
    }
}
