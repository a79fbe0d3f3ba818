package com.dorvetec.ohbike.task;

import com.dorvetec.ohbike.map.BikeMapManager;
import com.dorvetec.ohbike.wxapi.BaseActivity;

/**
 * Runs once per change of the page's cycling switch: asks the page again for the geofence of the
 * current vehicle type, whose answer redraws the areas and the user's inside/outside state.
 */
public class CyclingMonitor implements Runnable {
    public volatile boolean isRunning = false;
    private final BaseActivity host;

    public CyclingMonitor(BaseActivity host) {
        this.host = host;
    }

    @Override
    public void run() {
        isRunning = true;
        try {
            BikeMapManager map = host.getMapmanager();
            if (map != null && map.mapWebView != null) {
                map.showBikeTypeHint();
            }
        } finally {
            isRunning = false;
        }
    }
}
