/*
 * Registers one listener on each enabled provider, GPS and network, with a 7-second minimum
 * interval and a 1-metre minimum distance, delivered on the main looper. Every fix is written into
 * the shared BikeMapManager instance as both a GeoPoint and a LatLng. On O and later the service
 * first posts a low-importance ongoing notification and becomes a foreground service, typed as
 * location from Q on. onDestroy removes the listener and then the notification.
 */
package com.dorvetec.ohbike.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;

import com.dorvetec.bleeperbike.R;
import com.dorvetec.ohbike.map.BikeMapManager;
import com.dorvetec.ohbike.model.GeoPoint;
import com.google.android.gms.maps.model.LatLng;

/**
 * Runs during a trip (started by WXEntryActivity's setOrderStatus, foreground on O and later) and
 * keeps the map manager's location current while the map's own updates are stopped.
 */
public class LocationService extends Service {
    private static final String CHANNEL_ID = "trip_location";
    /**
     * startForeground rejects an id of zero; any other fixed value works.
     */
    private static final int NOTIFICATION_ID = 1008;
    /**
     * 7 * 1000 = 7000 ms, the minimum time between updates passed to requestLocationUpdates.
     */
    private static final long INTERVAL_MILLIS = 7 * 1000;

    private LocationManager locationManager;

    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            BikeMapManager map = BikeMapManager.instance;
            // Without a map manager the fix is dropped, not kept for later.
            if (map != null) {
                map.currentLocation = new GeoPoint(location.getLatitude(), location.getLongitude());
                map.myLatLng = new LatLng(location.getLatitude(), location.getLongitude());
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Creating a channel with an id that already exists does not add a second channel.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.location_service_channel), NotificationManager.IMPORTANCE_LOW));
            Notification notification = new Notification.Builder(this, CHANNEL_ID)
                    .setSmallIcon(android.R.drawable.ic_menu_mylocation)
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText(getString(R.string.location_service_text))
                    .setOngoing(true)
                    .build();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // From Q on, a foreground service that reads location passes the location type
                // here.
                startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION);
            } else {
                startForeground(NOTIFICATION_ID, notification);
            }
        }
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Each provider is tried separately, so a failure on one still lets the other register.
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            try {
                // A provider that is off at this point is not registered later, because
                // onProviderEnabled does nothing.
                if (locationManager.isProviderEnabled(provider)) {
                    locationManager.requestLocationUpdates(provider, INTERVAL_MILLIS, 1.0f, locationListener,
                            Looper.getMainLooper());
                }
            } catch (SecurityException | IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system recreates the service after killing it, and onCreate then registers the
        // listener again.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        if (locationManager != null) {
            // Without this, the listener would keep receiving updates after the service is gone.
            locationManager.removeUpdates(locationListener);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Passing true also removes the ongoing notification.
            stopForeground(true);
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not offered; the service is only started.
        return null;
    }
}
