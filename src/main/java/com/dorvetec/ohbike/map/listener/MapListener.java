package com.dorvetec.ohbike.map.listener;

import com.dorvetec.ohbike.model.GeoPoint;

import java.util.List;

/**
 * Hears the points H5 sends for the selected vehicle's way (WebBridge "setPanelHeight"), with the
 * heights of the page's bottom and top panels.
 */
public interface MapListener {
    void onRoutePointsUpdate(int bottomPanelHeight, float topPanelHeight, List<GeoPoint> points);
}
