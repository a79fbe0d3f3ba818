// Stand-in for the Google Places SDK's client: searches and fetches the places listed in assets/places.json.
package com.google.android.libraries.places.api;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.Task;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.model.TypeFilter;
import com.google.android.libraries.places.api.net.FetchPlaceRequest;
import com.google.android.libraries.places.api.net.FetchPlaceResponse;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsResponse;
import com.google.android.libraries.places.api.net.PlacesClient;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

final class AssetPlacesClient implements PlacesClient {
    static final String PLACES_FILE = "places.json";

    private final Context context;

    AssetPlacesClient(Context context) {
        this.context = context;
    }

    /** Places whose name and address hold every word of the query (any case), of the type asked for. */
    @Override
    public Task<FindAutocompletePredictionsResponse> findAutocompletePredictions(
            final FindAutocompletePredictionsRequest request) {
        final Task<FindAutocompletePredictionsResponse> task = new Task<>();
        new Thread(() -> {
            try {
                // Matching here is local, unlike the SDK's server search. Each lowercased query
                // word must occur in the name plus address, so "main st" finds a "Main Street". A
                // blank or null query finds nothing.
                String[] words = request.getQuery() == null ? new String[0]
                        : request.getQuery().toLowerCase(Locale.ROOT).trim().split("\\s+");
                List<AutocompletePrediction> found = new ArrayList<>();
                JSONArray places = readPlaces();
                for (int i = 0; i < places.length(); i++) {
                    JSONObject place = places.getJSONObject(i);
                    // A type filter needs its lowercased enum name in the place's "types" list.
                    if (request.getTypeFilter() != null
                            && !hasType(place, request.getTypeFilter().name().toLowerCase(Locale.ROOT))) {
                        continue;
                    }
                    String text = (place.getString("name") + " " + place.getString("address")).toLowerCase(Locale.ROOT);
                    boolean all = words.length > 0 && !words[0].isEmpty();
                    for (String word : words) {
                        all &= text.contains(word);
                    }
                    if (all) {
                        found.add(new AutocompletePrediction(place.getString("id"), place.getString("name"),
                                place.getString("address")));
                    }
                }
                task.setResult(FindAutocompletePredictionsResponse.newInstance(found));
            } catch (Exception e) {
                task.setException(e);
            }
        }).start();
        return task;
    }

    /** The place with the id; a task that fails when no place has it. */
    @Override
    public Task<FetchPlaceResponse> fetchPlace(final FetchPlaceRequest request) {
        final Task<FetchPlaceResponse> task = new Task<>();
        new Thread(() -> {
            try {
                JSONArray places = readPlaces();
                for (int i = 0; i < places.length(); i++) {
                    JSONObject place = places.getJSONObject(i);
                    if (place.getString("id").equals(request.getPlaceId())) {
                        // Id, name, address and LatLng are always set, whatever fields the request
                        // names; the SDK returns only the fields named.
                        task.setResult(FetchPlaceResponse.newInstance(Place.builder()
                                .setId(place.getString("id"))
                                .setName(place.getString("name"))
                                .setAddress(place.getString("address"))
                                .setLatLng(new LatLng(place.getDouble("lat"), place.getDouble("lng")))
                                .build()));
                        return;
                    }
                }
                // A missing id fails with IllegalArgumentException here, not with the SDK's
                // ApiException carrying a NOT_FOUND status.
                task.setException(new IllegalArgumentException("NOT_FOUND: " + request.getPlaceId()));
            } catch (Exception e) {
                task.setException(e);
            }
        }).start();
        return task;
    }

    private static boolean hasType(JSONObject place, String type) {
        JSONArray types = place.optJSONArray("types");
        if (types == null) {
            return false;
        }
        for (int i = 0; i < types.length(); i++) {
            if (type.equals(types.optString(i))) {
                return true;
            }
        }
        return false;
    }

    private JSONArray readPlaces() throws Exception {
        try (InputStream in = context.getAssets().open(PLACES_FILE)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return new JSONArray(new String(out.toByteArray(), StandardCharsets.UTF_8));
        }
    }
}
