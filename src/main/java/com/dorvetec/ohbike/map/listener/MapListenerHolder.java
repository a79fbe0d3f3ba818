package com.dorvetec.ohbike.map.listener;

/**
 * The one MapListener WebBridge tells; BikeMapManager puts itself here once a selected vehicle's
 * route has arrived.
 */
public class MapListenerHolder {
    public static MapListener listener;
}
