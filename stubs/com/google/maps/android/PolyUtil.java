// Stand-in for android-maps-utils' PolyUtil (it needs play-services-maps, which Maven Central does not serve): decode and containsLocation.
package com.google.maps.android;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public final class PolyUtil {
    private PolyUtil() {
    }

    /** Decodes an encoded polyline (Google's polyline algorithm, 1e-5 degrees). */
    public static List<LatLng> decode(String encodedPath) {
        List<LatLng> path = new ArrayList<>();
        int index = 0;
        int lat = 0;
        int lng = 0;
        int len = encodedPath.length();
        while (index < len) {
            int[] next = readValue(encodedPath, index);
            lat += next[0];
            next = readValue(encodedPath, next[1]);
            lng += next[0];
            index = next[1];
            path.add(new LatLng(lat * 1e-5, lng * 1e-5));
        }
        return path;
    }

    /** Returns {value, next index}. */
    private static int[] readValue(String encoded, int index) {
        int result = 1;
        int shift = 0;
        int b;
        do {
            b = encoded.charAt(index++) - 63 - 1;
            result += b << shift;
            shift += 5;
        } while (b >= 0x1f);
        return new int[]{(result & 1) != 0 ? ~(result >> 1) : (result >> 1), index};
    }

    /**
     * Whether the point lies inside the closed polygon, by an even-odd ray cast in latitude/longitude
     * (edges are straight in those coordinates; geodesic edges are not drawn differently here).
     */
    public static boolean containsLocation(LatLng point, List<LatLng> polygon, boolean geodesic) {
        int size = polygon.size();
        if (size == 0) {
            return false;
        }
        boolean inside = false;
        double x = point.longitude;
        double y = point.latitude;
        for (int i = 0, j = size - 1; i < size; j = i++) {
            double xi = polygon.get(i).longitude;
            double yi = polygon.get(i).latitude;
            double xj = polygon.get(j).longitude;
            double yj = polygon.get(j).latitude;
            if ((yi > y) != (yj > y) && x < (xj - xi) * (y - yi) / (yj - yi) + xi) {
                inside = !inside;
            }
        }
        return inside;
    }
}
