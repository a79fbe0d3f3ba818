/*
 * Builds a route-area polygon for a Google map from JSON point lists, cutting out the bound areas
 * and painting them separately. drawRoute parses the route points into PolygonOptions and records
 * them as a RouteSegment. For each bound entry with status 0, it adds that entry's points as a
 * hole and adds a filled polygon for it straight to the map. The returned options are not added to
 * the map here, so the caller must add them. The map, route segments and bound polylines are
 * static and shared; segments build up across calls, while bound polylines are replaced on each
 * call.
 */
package com.dorvetec.ohbike.util;

import android.content.Context;
import android.graphics.Color;

import androidx.core.content.ContextCompat;

import com.dorvetec.bleeperbike.R;
import com.dorvetec.ohbike.model.RouteSegment;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PatternItem;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Dash;
import com.google.android.gms.maps.model.Gap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MapOverlayUtil {
    public static List<RouteSegment> routeSegments = new ArrayList<>();
    public static List<List<LatLng>> boundPolylines = new ArrayList<>();
    private static GoogleMap map;
    private static final Dash dashPattern = new Dash(50.0F);
    private static final Gap gapPattern = new Gap(20.0F);
    private static final List<PatternItem> pattern = Arrays.asList(dashPattern, gapPattern);
    /**
     * Without boundLL the route stays transparent with zero stroke. With it, the fill comes from
     * routeColor, and errors in parsing that color are not caught here.
     */
    public static PolygonOptions drawRoute(Context context, JSONArray latlngs, JSONArray boundLL, String routeColor, GoogleMap map) {
        MapOverlayUtil.map = map;
        ArrayList<LatLng> lls = parseLatLngList(latlngs);
        PolygonOptions opt = new PolygonOptions().fillColor(ContextCompat.getColor(context, R.color.transparent)).strokeWidth(0.0F).addAll(lls);
        RouteSegment seg = new RouteSegment();
        seg.points = lls;
        routeSegments.add(seg);
        // Reset on every call, even when boundLL is null, so it holds only this call's bounds.
        MapOverlayUtil.boundPolylines = new ArrayList<>();
        if (boundLL != null) {
            opt.fillColor(parseColor(routeColor));
            int len = boundLL.length();
            for (int j=0; j < len; j++) {
                try {
                    JSONObject obj = boundLL.getJSONObject(j);
                    JSONArray bound = obj.getJSONArray("bounds");
                    String color = obj.getString("color");
                    int status = obj.getInt("status");
                    // Entries whose status is not 0, or whose points all fail to parse, add
                    // nothing.
                    if (status == 0) {
                        List<LatLng> bounds = parseBounds(bound);
                        if (bounds.size() > 0) boundPolylines.add(bounds);
                        if (bounds.size() > 0) opt.addHole(bounds);
                        if (bounds.size() > 0) {
                            PolygonOptions dash = new PolygonOptions().fillColor(parseColor(color)).strokeWidth(0.0F).addAll(parseLatLngList(bound));
                            map.addPolygon(dash);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return opt;
    }
    /**
     * Expects "r,g,b,a" with r, g and b in 0-255 and a as a fraction. "255,0,0,0.5" gives alpha
     * 127 (127.5 truncated), a half-transparent red. Fewer than four parts throws
     * ArrayIndexOutOfBoundsException.
     */
    public static int parseColor(String origin) {
        String[] split = origin.split(",");
        int r = (int)Double.parseDouble(split[0]);
        int g = (int)Double.parseDouble(split[1]);
        int b = (int)Double.parseDouble(split[2]);
        int a = (int) (Double.parseDouble(split[3]) * 255);
        return Color.argb(a, r, g, b);
    }
    /**
     * Each point needs numeric "lat" and "lng". A bad point is printed and skipped, so the result
     * may be shorter than the input.
     */
    public static List<LatLng> parseBounds(JSONArray bound) {
        ArrayList<LatLng> lls = new ArrayList<>();
        int len = bound.length();
        for (int i=0; i<len; i++) {
            try {
                JSONObject point = bound.getJSONObject(i);
                double lat = point.getDouble("lat");
                double longitude = point.getDouble("lng");
                lls.add(new LatLng(lat, longitude));
            } catch (Exception e){
                e.printStackTrace();
            }
        }
        return lls;
    }
    /**
     * Parses points the same way as parseBounds, but returns a raw ArrayList.
     */
    public static ArrayList parseLatLngList(JSONArray latlngs) {
        ArrayList<LatLng> lls = new ArrayList<>();
        int len = latlngs.length();
        for (int i=0; i<len; i++) {
            try {
                JSONObject point = latlngs.getJSONObject(i);
                double lat = point.getDouble("lat");
                double longitude = point.getDouble("lng");
                lls.add(new LatLng(lat, longitude));
            } catch (Exception e){
                e.printStackTrace();
            }
        }
        return lls;
    }
}
