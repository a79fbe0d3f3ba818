/*
 * Drives a Google Maps view for vehicles and parking racks, with a web page reached through the
 * mapWebView bridge. The manager collects the device position and moves the camera. It asks the
 * page for vehicles, racks, routes and geofences, and turns the answers into GeoJSON layers,
 * polylines and polygons. Location readings come from LocationManager providers, the fused client
 * and a LocationListener. All of them write the shared currentLocation field, which also feeds the
 * user-zone check against district polygons. Camera callbacks keep cameraMoving up to date: on
 * idle the manager requests vehicles or racks, the answers are parsed off the UI thread in
 * TrafficLoadTask or ParkingLoadTask, and a layer is shown only if the camera is still. Marker
 * taps select a vehicle or rack, ask for a route and restyle icons; map taps undo that, and map
 * work is posted to the UI thread through runOnUiThread.
 */
package com.dorvetec.ohbike.map;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.ArrayMap;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.dorvetec.bleeperbike.R;
import com.dorvetec.ohbike.task.LocationFetchTask;
import com.dorvetec.ohbike.task.callback.LocationFetchCallback;
import com.dorvetec.ohbike.model.AppState;
import com.dorvetec.ohbike.model.AppState2;
import com.dorvetec.ohbike.model.GeoPoint;
import com.dorvetec.ohbike.model.MapBounds;
import com.dorvetec.ohbike.dialog.ApiClient;
import com.dorvetec.ohbike.map.listener.MapListener;
import com.dorvetec.ohbike.map.listener.MapListenerHolder;
import com.dorvetec.ohbike.util.ActivityUtil;
import com.dorvetec.ohbike.util.DisplayUtil;
import com.dorvetec.ohbike.util.EventLogger;
import com.dorvetec.ohbike.util.LogUtil;
import com.dorvetec.ohbike.util.MapOverlayUtil;
import com.dorvetec.ohbike.util.PermissionUtils2;
import com.dorvetec.ohbike.util.ThreadUtils;
import com.dorvetec.ohbike.wxapi.WXEntryActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.VisibleRegion;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.model.TypeFilter;
import com.google.android.libraries.places.api.net.FetchPlaceRequest;
import com.google.android.libraries.places.api.net.FetchPlaceResponse;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsResponse;
import com.google.android.libraries.places.api.net.PlacesClient;
import com.google.maps.android.PolyUtil;
import com.google.maps.android.data.geojson.GeoJsonFeature;
import com.google.maps.android.data.geojson.GeoJsonLayer;
import com.google.maps.android.data.geojson.GeoJsonPointStyle;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Manages Google Maps interactions with map bike list showing, parking list showing, route and address search.
 */
public class BikeMapManager
        implements MapListener,
            GoogleApiClient.ConnectionCallbacks,
            GoogleApiClient.OnConnectionFailedListener,
            GoogleMap.OnCameraChangeListener,
            GoogleMap.OnCameraIdleListener,
            GoogleMap.OnCameraMoveListener,
            GoogleMap.OnCameraMoveStartedListener,
            OnMapReadyCallback  {

    /**
     * Process-wide singleton, created by getInstance and set back to null by onDestroy; it keeps
     * the activity passed at creation as its context.
     */
    public static BikeMapManager instance;

    /**
     * 设置地图标记屏幕大小百分比
     */
    public static float bikeIconScale;


    /**
     * Creates the singleton lazily from the first context passed; later contexts are ignored until
     * onDestroy clears instance. The context must be the host WXEntryActivity, because the
     * constructor casts it.
     */
    public static BikeMapManager getInstance(Context context) {
        if (instance==null) {
            instance =  new BikeMapManager(context);
        }
        return  instance;
    }

    /**
     * Fused location client; it is built in the constructor but connected only by connect(), which
     * onStart calls, and disconnected by onStop.
     */
    public GoogleApiClient apiClient;
    public GoogleMap googleMap;
    /**
     * Last known device position, written by requestLocation and the location listener and read by
     * routing, camera bounds, address lookups and the zone check. It is null until a first reading
     * arrives, and a value of exactly (0,0) counts as no position in moveCameraTo and in the
     * waiting loop.
     */
    public GeoPoint currentLocation;
    public LatLng myLatLng;
    /**
     * Places SDK client for address autocomplete and place lookup; it is created only after
     * Places.initialize in the constructor.
     */
    private final PlacesClient placesClient;

    /**
     * Fetched lazily on the first requestLocation; stopLocationUpdates does nothing while it is
     * still null.
     */
    private LocationManager locationManager;
    /**
     * Last marker tapped, of either layer; updateRouteInfo looks it up in both the vehicle layer
     * and the parking layer.
     */
    private Marker selectedMarker;

    /**
     * Cached route line options and camera bounds. onRoutePointsUpdate builds them only when
     * either one is null, and clearRoute resets both so that the next route starts from scratch.
     */
    private PolylineOptions routePolylineOptions;
    private LatLngBounds routeBounds;
    /**
     * Bridge to the web page, set by setListener. waitForLocationThenNotifyH5 and refreshLocation
     * return early while it is null.
     */
    public com.dorvetec.ohbike.ohbikewebview.jsbridge.WebViewJsBridge mapWebView;
    /**
     * Fragment with id R.id.map in the activity layout; setMapVisibility shows or hides its view.
     */
    private final SupportMapFragment mapFragment;
    private Context mContext;
    /**
     * Vehicle marker chosen while the app type is one of the three vehicle types. While it is
     * non-null, camera idle does not refresh the vehicle list, and updateSelectedRoute can fill
     * its panel. Map taps, list refreshes, layer swaps and clearMap reset it.
     */
    private Marker selectedBikeMarker;

    /**
     * True until the listener's first update, which is the only one that logs an event and moves
     * the camera.
     */
    private boolean firstLocation = true;
    /**
     * Set at the end of every requestLocation, so the permission dialog check there can only fire
     * on the first call.
     */
    public boolean permissionDialogShown = false;
    private Polyline routePolyline;
    /**
     * Layer currently shown for vehicles; a new answer replaces it whole and is never merged into
     * it.
     */
    private GeoJsonLayer bikeCluster;
    /**
     * Layer currently shown for parking racks, replaced whole in the same way by onParkingLoaded.
     */
    private GeoJsonLayer parkingCluster;
    /**
     * True from a camera move start until the next idle. While it is true, new vehicle layers,
     * rack data and traffic requests are dropped, so markers are not swapped in the middle of a
     * gesture.
     */
    private boolean cameraMoving = false;
    /**
     * Lets the first idle refresh the vehicle list no matter how far the camera moved.
     */
    private boolean firstCameraMove = true;
    private boolean parkingSelected = false;

    /**
     * Newest vehicle-refresh task; starting a new one first marks the previous one cancelled.
     */
    private LocationFetchTask refreshTask;
    /**
     * Centre used for the vehicle request. moveCameraTo and the refresh task's completion set it,
     * and refreshbikelist does nothing while it is null.
     */
    private LatLng targetLatLng;
    /**
     * Camera centre at the last completed refresh, used as the reference point for the
     * 0.001-degree move threshold.
     */
    private LatLng lastCameraTarget;
    /**
     * End point of the current route: a tapped marker's position or a searched place.
     * onRouteReceived and computeBounds read it.
     */
    private LatLng destinationLatLng;
    private LatLngBounds visibleBounds;

    // Parking
    ArrayList<Circle> parkingCircles;
    Marker locationMarker;
    MarkerOptions locationMarkerOptions;
    /**
     * Scaled marker icons keyed by resource id and scale. The map is read and written only inside
     * the synchronized getScaledBitmapDescriptor, so the background parsing tasks and the UI
     * thread share it under one lock.
     */
    private ArrayMap<String, BitmapDescriptor> iconCache =
            new ArrayMap<>();
    /**
     * Rack positions from the last ParkingLoadTask. The list is filled on a background thread and
     * read on the UI thread by drawParkingCircles, and the copy-on-write list lets both happen
     * without extra locking.
     */
    private CopyOnWriteArrayList<LatLng> parkingPoints =
            new CopyOnWriteArrayList<>();
    /**
     * Zoom as of the last onCameraMove; drawParkingCircles draws only when it is above 15.
     */
    private float zoomLevel = 15.0f;
    /**
     * Upper zoom limit applied in onMapReady.
     */
    private float maxZoom = 19.0f;

    /**
     * Minimum time between provider updates, 7000 ms, paired with a 1 m minimum distance in
     * requestLocationUpdates.
     */
    private int locationInterval = 7*1000;

    /**
     * Opacity given to every styled rack marker; 1.0 keeps them fully opaque.
     */
    private float markerAlpha = 1.0f;
    /**
     * Makes waitForLocationThenNotifyH5 start its waiting thread at most once per manager; nothing
     * resets it.
     */
    private boolean callbackScheduled = false;
    /**
     * District outlines from the last drawDistricts; calculateUserState tests them before the
     * route segments.
     */
    private List<List<LatLng>> districtPolygons = new ArrayList<>();

    public boolean apiConnected = false;
    /**
     * True while no provider and no fused client has given a position; any reading or a provider
     * being enabled clears it.
     */
    public boolean locationUnavailable = true;

    /**
     * Guards the one-time background wait in requestLocation that ends in showBikeTypeHint.
     */
    private boolean locationRequested = false;
    /**
     * Ensures the fallback camera position from resources is applied only once.
     */
    private boolean defaultLocationSet = false;

    /**
     * Builds the API client without connecting it, sets up Places and asks the fragment for the
     * map asynchronously. onMapReady finishes the setup later on the main thread.
     */
    public BikeMapManager(Context context) {
        mContext = context;

        apiClient = new GoogleApiClient.Builder(mContext)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();

        // Places is initialized with a key from a string resource before createClient, which needs
        // it.
        Places.initialize(mContext, mContext.getString(R.string.google_directions_api_key));
        placesClient = Places.createClient(mContext);

        // The context must be the host WXEntryActivity, and its layout must hold a
        // SupportMapFragment with id map; any other context fails the cast here.
        mapFragment = (SupportMapFragment) ((WXEntryActivity)context).getSupportFragmentManager()
                .findFragmentById(R.id.map);

        mapFragment.getMapAsync(this);

        // The scale for vehicle markers comes from a string resource. A value that is not a number
        // makes Float.valueOf throw, and no manager is created.
        bikeIconScale = Float.valueOf(context.getResources().getString(R.string.bike_icon_scale_level));
    }

    /**
     * Connection failures are only logged; apiConnected stays false.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.d("", "");
    }

    public void connect() {
        apiClient.connect();
    }

    public void disconnect() {
        apiClient.disconnect();
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        // Marks the fused client as usable; nothing else happens on connection.
        apiConnected = true;
    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.d("", "");
    }

    /**
     * Collects a position from last-known locations, registers for updates, moves the camera and
     * starts the page notifications. With ignoreLocationlessPosition true the camera stays still,
     * both for a real reading and for the default position. It needs a location permission;
     * without one it returns before anything else, page notifications included.
     */
    public void requestLocation(boolean ignoreLocationlessPosition) {
        // Either grant locates: with only the approximate one the providers give coarse fixes.
        if (ContextCompat.checkSelfPermission(mContext, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(mContext, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED ) {
            return;
        }
        if (locationManager == null) {
            locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE );
        }

        // Only enabled providers are listed, and each one is still checked again with
        // isProviderEnabled.
        List<String> providers = locationManager.getProviders(true);

        Location gpsLocation = null;
        Location networkLocation = null;

        if (providers.contains( LocationManager.GPS_PROVIDER ) && locationManager.isProviderEnabled( LocationManager.GPS_PROVIDER ))
        {
            gpsLocation = locationManager.getLastKnownLocation( LocationManager.GPS_PROVIDER );
            // Updates go to locationListener every 7 s or 1 m. Calling requestLocation again
            // registers the same listener again.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, locationInterval, 1.0f, locationListener);
            // A mock last-known reading is discarded and the listener unregistered. removeUpdates
            // drops the listener from every provider, not only from GPS.
            if (gpsLocation!=null && gpsLocation.isFromMockProvider()) {
                locationManager.removeUpdates(locationListener);
                gpsLocation = null;
            }
        }

        // For app names containing one brand string the network provider is skipped, leaving GPS
        // and the fused client.
        if (!com.dorvetec.ohbike.model.AppState2.appInfo.appName.toLowerCase().contains("indigo")) {
            if (providers.contains( LocationManager.NETWORK_PROVIDER ) && locationManager.isProviderEnabled( LocationManager.NETWORK_PROVIDER ))
            {
                networkLocation = locationManager.getLastKnownLocation( LocationManager.NETWORK_PROVIDER );
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, locationInterval, 1.0f, locationListener);
                // A mock network reading also removes the listener, and at this point that cancels
                // the GPS registration above as well.
                if (networkLocation!=null && networkLocation.isFromMockProvider()) {
                    locationManager.removeUpdates(locationListener);
                    networkLocation = null;
                }
            }
        }

        // The three sources are applied in order, and a later one overwrites an earlier one: the
        // fused last location beats network, which beats GPS. Example: with GPS and fused both
        // present, the fused reading ends up in currentLocation.
        if (gpsLocation != null) {
            currentLocation = new GeoPoint(gpsLocation.getLatitude(), gpsLocation.getLongitude() );
            locationUnavailable = false;
        }
        if (networkLocation != null) {
            currentLocation = new GeoPoint(networkLocation.getLatitude(), networkLocation.getLongitude() );
            locationUnavailable = false;
        }

        Location lastLocation = LocationServices.FusedLocationApi.getLastLocation(apiClient);
        if (lastLocation != null) {
            currentLocation = new GeoPoint(lastLocation.getLatitude(), lastLocation.getLongitude());
            locationUnavailable = false;
        }

        // currentLocation can still hold an earlier reading when all three sources are null on
        // this call, and the camera moves to that older value.
        if (currentLocation!=null) {
            if (!ignoreLocationlessPosition) {

                moveCameraTo(new GeoPoint(currentLocation.lat, currentLocation.lng));

            }
        }

        // No fix from the providers nor from the fused client.
        if (gpsLocation==null && networkLocation==null && lastLocation==null) {
            locationUnavailable = true;
            if (!ignoreLocationlessPosition) {
                // The default position is used at most once and only when the map exists. A call
                // before onMapReady leaves defaultLocationSet false, so a later call can still
                // apply it.
                if (!defaultLocationSet && googleMap != null) {
                    defaultLocationSet = true;
                    // The resource holds latitude and longitude separated by a comma: strings[0]
                    // is the latitude and strings[1] the longitude.
                    String[] strings = mContext.getResources().getString(R.string.default_location).split(",");
                    GeoPoint defaultLocation = new GeoPoint(Double.valueOf(strings[0]), Double.valueOf(strings[1]));
                    moveCameraTo(new GeoPoint(defaultLocation.lat, defaultLocation.lng));
                }
            }
        }

        WXEntryActivity activity = (WXEntryActivity)mContext;
        // The activity's manager is given the same position, because the waiting loop below reads
        // the location through the activity and not through this field.
        activity.getMapmanager().currentLocation = currentLocation;

        // 获取位置
        waitForLocationThenNotifyH5();

        // Runs once per manager. A background thread polls isIndexReady every second, then asks
        // the page for the geofence of the app type.
        if( !locationRequested) {
            locationRequested = true;

            ThreadUtils.runInBackground(new Runnable() {
                @Override
                public void run() {
                    WXEntryActivity activity = ((WXEntryActivity)mContext);
                    // Sleeps in 1 s steps with no time limit; an interrupt is logged and the loop
                    // carries on.
                    while (!activity.isIndexReady) {
                        try {
                            Thread.sleep( 1000 );
                        }
                        catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    LogUtil.logDebug( "dwfrwdwfrgr", "getGeofenceSignature" );

                    // This runs on the background thread, not on the UI thread.
                    showBikeTypeHint();
                }
            });
        }


        // 第一次判断是否可以定位，如果不可以，需要用户同意开启定位权限
        if( hasLocationPermission() && !permissionDialogShown ){
            // Shows the dialog when permission is held but there is no usable position, either
            // null or exactly (0,0). Because permissionDialogShown is set right after, only the
            // first call can show it.
            if( (this.currentLocation!=null && this.currentLocation.lat ==0.0 && this.currentLocation.lng ==0.0)|| this.currentLocation==null) {
                ((WXEntryActivity)mContext).showPermissionDialog();
            }
        }

        permissionDialogShown = true;
    }

    /**
     * Starts one background thread that waits for a usable position and a ready page, then calls
     * locationReadyComplete on the bridge. It returns at once when the bridge is not set yet, so a
     * call before setListener schedules nothing, and a later requestLocation can still start the
     * thread.
     */
    private void waitForLocationThenNotifyH5() {
        if(mapWebView==null || callbackScheduled) {
            return;
        }
        callbackScheduled = true;

        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                // Waits until the activity's manager has a non-(0,0) location and the index page
                // is ready. Every 200 ms without a fix it also posts requestLocation(false) to the
                // UI thread, which registers for updates again and may move the camera.
                while (    ((WXEntryActivity)mContext).getMapmanager().currentLocation==null  ||
                        ( !((WXEntryActivity)mContext).isIndexReady)
                        ||
                        (( ((WXEntryActivity)mContext).getMapmanager().currentLocation.lat == 0.0  &&
                                ((WXEntryActivity)mContext).getMapmanager().currentLocation.lng == 0.0)
                        )

                ) {
                    try {
                        Thread.sleep( 200 );
                        GeoPoint fix = ((WXEntryActivity)mContext).getMapmanager().currentLocation;
                        if (fix != null && (fix.lat != 0.0 || fix.lng != 0.0)) {
                            // A position is there but the page is not ready yet, so the loop keeps
                            // sleeping without asking for another reading.
                            continue;
                        }
                        ((Activity)mContext).runOnUiThread( new Runnable() {
                            public void run() {

                                requestLocation( false );
                            }
                        } );
                    }
                    catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // Called from the background thread once the loop ends. The loop has no time
                // limit, so without a usable position this line is not reached.
                mapWebView.locationReadyComplete();

                LogUtil.logDebug(  "dwfrefrgsdad", "map isCallH5LocationComplete=="+((WXEntryActivity)mContext).getMapmanager().currentLocation.lat  );
            }
        });
    }

    /**
     * Posts a jump to the given position at zoom 18. Null and (0,0) are ignored. The target is
     * stored even when the map is not ready yet, so the vehicle refresh can still use it.
     */
    public void moveCameraTo(GeoPoint position) {
        ((Activity)mContext).runOnUiThread( new Runnable() {
            @Override
            public void run() {
                if (position != null ) {

                    if( position.lat ==0.0 && position.lng ==0.0 ) {
                        return;
                    }

                    LatLng latLng = new LatLng(position.lat, position.lng);
                    BikeMapManager.this.targetLatLng = latLng;
                    if (googleMap != null) {
                        // Centre first, then zoom, as two immediate moves without animation.
                        googleMap.moveCamera(CameraUpdateFactory.newLatLng( latLng ));

                        googleMap.moveCamera(CameraUpdateFactory.zoomTo( 18.0f ));
                    }
                }
            }
        } );
    }

    /**
     * Recomputes the user's zone: 0 in a route segment, 1 in a district, 2 elsewhere or with no
     * position. The page is told only when the zone changes, and then previous, new and current
     * are recorded in AppState2.userState. Example: current 2 and new 1 send (2,1) to the page, so
     * previous becomes 2 and current becomes 1.
     */
    public void updateUserState() {
        int newState = calculateUserState();

        Log.v( "now User State", String.format( "%d %d", com.dorvetec.ohbike.model.AppState2.userState.currentState, newState ) );
        if (com.dorvetec.ohbike.model.AppState2.userState.currentState != newState) {

            // For app names containing one brand string the page always gets (0,0) instead of the
            // real pair, but the stored state still changes.
            if (com.dorvetec.ohbike.model.AppState2.appInfo.appName.toLowerCase().contains("sharingos")) {
                mapWebView.setUserLocationState( 0, 0 );
            }
            else {
                mapWebView.setUserLocationState( com.dorvetec.ohbike.model.AppState2.userState.currentState, newState );
            }


            com.dorvetec.ohbike.model.AppState2.userState.previousState = com.dorvetec.ohbike.model.AppState2.userState.currentState;
            com.dorvetec.ohbike.model.AppState2.userState.newState = newState;
            com.dorvetec.ohbike.model.AppState2.userState.currentState = newState;
        }
    }

    /**
     * Asks Places for address-type predictions for the query and sends them to the page as a JSON
     * array. Each item holds the secondary text as address, the primary text as title and the
     * place id under location, which fetchPlace can resolve later. Only a success listener is
     * attached, so a failed request sends nothing to the page.
     */
    public void searchAutocomplete(String query) {
        FindAutocompletePredictionsRequest request =
                FindAutocompletePredictionsRequest.builder()
                        .setTypeFilter( TypeFilter.ADDRESS )
                        .setQuery( query )
                        .build();

        placesClient.findAutocompletePredictions( request )
                .addOnSuccessListener( new OnSuccessListener() {
                    @Override
                    public void onSuccess(  Object response) {
                        handlePredictions(
                                (FindAutocompletePredictionsResponse) response );
                    }

                    public void handlePredictions(
                            FindAutocompletePredictionsResponse response) {
                        JSONArray jsonArray = new JSONArray();
                        for (AutocompletePrediction prediction :
                                response.getAutocompletePredictions()) {
                            JSONObject jsonObject = new JSONObject();
                            try {
                                // A null style gives plain text without character spans.
                                jsonObject.put( "address", prediction.getSecondaryText( null ) );
                                jsonObject.put( "title", prediction.getPrimaryText( null ) );
                                jsonObject.put( "location", prediction.getPlaceId() );
                            }
                            catch (JSONException e) {
                                e.printStackTrace();
                            }
                            jsonArray.put( jsonObject );
                        }
                        mapWebView.setLocationSearchResult( jsonArray.toString() );
                    }
                } );
    }

    /**
     * Resolves a place id, such as the location field of a search result, asking only for id, name
     * and coordinates, then moves the map there.
     */
    public void fetchPlace(String placeId) {
        FetchPlaceRequest request =
                FetchPlaceRequest.builder( placeId, Arrays.asList(
                        Place.Field.ID, Place.Field.NAME, Place.Field.LAT_LNG ) )
                        .build();

        placesClient.fetchPlace( request )
                .addOnSuccessListener( new OnSuccessListener() {
                    @Override
                    public void onSuccess(  Object response) {
                        handleFetchedPlace(
                                (FetchPlaceResponse) response );
                    }

                    public void handleFetchedPlace(FetchPlaceResponse response) {
                        Place place = response.getPlace();
                        moveToPlace( place );
                    }
                } );
    }

    /**
     * Jumps the camera to the place at zoom 18 and logs a search event with the coordinates as
     * strings. The place becomes the route destination only when a device position exists. It
     * needs googleMap and a place that has coordinates.
     */
    public void moveToPlace(Place place) {
        googleMap.moveCamera( CameraUpdateFactory.newLatLng( place.getLatLng() ));
        googleMap.moveCamera( CameraUpdateFactory.zoomTo( 18.0f ));

        if (currentLocation!=null) {
            destinationLatLng = place.getLatLng();
        }
        HashMap<String, String> params = new HashMap<>();

        params.put( "latitude", String.valueOf( place.getLatLng().latitude ) );
        params.put( "longitude", String.valueOf( place.getLatLng().longitude ) );
        EventLogger.logEvent("flurrySearchLocation", params);
    }

    /**
     * Unregisters locationListener from every provider. It does nothing before requestLocation has
     * created locationManager, and it returns early unless both location permissions are granted.
     */
    public void stopLocationUpdates()
    {
        if (locationManager != null) {

            if (ContextCompat.checkSelfPermission( mContext, android.Manifest.permission.ACCESS_COARSE_LOCATION ) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission( mContext, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }

            locationManager.removeUpdates( locationListener );
        }
    }

    /**
     * 0 selects the normal map and 1 the satellite map; any other value changes nothing. The
     * change is posted to the UI thread.
     */
    public void setMapType(int mapType) {
        switch (mapType) {
            case 0:
                ((Activity)mContext).runOnUiThread( new Runnable() {
                    public void run() {
                        // normal map
                        googleMap.setMapType( GoogleMap.MAP_TYPE_NORMAL );
                    }
                } );
                break;
            case 1:
                ((Activity)mContext).runOnUiThread( new Runnable() {
                    public void run() {
                        // satellite map
                        googleMap.setMapType( GoogleMap.MAP_TYPE_SATELLITE );
                    }
                } );
                break;
        }
    }

    /**
     * True only when the runtime check passes and the location app-op check for fine location
     * reports MODE_ALLOWED. The runtime check always passes below Android M; otherwise fine or
     * coarse must be granted. If the runtime check fails, the app-op is not consulted and the
     * result is false.
     */
    public boolean hasLocationPermission() {
        boolean granted = false;
        if( Build.VERSION.SDK_INT < Build.VERSION_CODES.M
            || ActivityCompat.checkSelfPermission( mContext, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission( mContext, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
        ) {
            int res = PermissionUtils2.checkPermissionOp(mContext, 2, AppOpsManager.OPSTR_FINE_LOCATION );
            granted = res == AppOpsManager.MODE_ALLOWED;

            return granted;
        }
        else {
            return granted;
        }

    }

    /**
     * Main-thread callback from getMapAsync. It stores the map, sets zoom limits, camera listeners
     * and tap handlers, and starts location only when permission is already there. Without
     * permission it asks for it and stops, so initLocation has to run after the grant.
     */
    @Override
    public void onMapReady( GoogleMap googleMap) {
        this.googleMap = googleMap;

        this.googleMap.setTrafficEnabled( false );

        this.googleMap.setMaxZoomPreference(maxZoom);


        // The minimum zoom comes from a resource that must parse as an integer.
        int minZoom =  Integer.parseInt(mContext.getResources().getString(R.string.googlemap_min_zoom));
        this.googleMap.setMinZoomPreference(minZoom);

        // All four camera callbacks go to this class, where they drive cameraMoving and the idle
        // refresh.
        this.googleMap.setOnCameraMoveStartedListener ( this );
        this.googleMap.setOnCameraMoveListener ( this );
        this.googleMap.setOnCameraIdleListener ( this );
        this.googleMap.setOnCameraChangeListener ( this );

        googleMap.setIndoorEnabled( false );

        // App names containing one brand string open with the satellite view.
        if (com.dorvetec.ohbike.model.AppState2.appInfo.appName.toLowerCase().contains("hopon")) {
            // satellite map
            googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);

        }


        UiSettings settings = googleMap.getUiSettings();
        // The built-in location button and the compass are hidden.
        settings.setMyLocationButtonEnabled( false );
        settings.setCompassEnabled( false );

        // Handles every marker tap. showParkingInfo and showBikeInfo each look the marker up in
        // their own layer, so only the layer that owns it reacts. Returning true consumes the tap,
        // so the map neither centres on the marker nor opens an info window.
        googleMap.setOnMarkerClickListener( new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(final Marker marker ) {
                selectedMarker = marker;

                showParkingInfo( marker );
                showBikeInfo( marker );
                // For the three vehicle types the tapped marker becomes the selected vehicle, and
                // all icons are restyled with it enlarged. Any other type clears the selection.
                if (com.dorvetec.ohbike.model.AppState.appType.equals("motorCycle") ||
                        com.dorvetec.ohbike.model.AppState.appType.equals("ekickscooter") ||
                        com.dorvetec.ohbike.model.AppState.appType.equals("ebike")
                ) {
                    selectedBikeMarker = marker;
                    showBikeIcons( marker );
                }
                else {
                    selectedBikeMarker = null;
                }
                return true;
            }
        } );

        // A tap on empty map ends any selection. The route goes away, vehicle icons return to
        // normal size, and the page panels are closed or reset with "-1".
        googleMap.setOnMapClickListener ( new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(final LatLng latLng) {
                selectedBikeMarker= null;
                clearRoute();
                if (com.dorvetec.ohbike.model.AppState.appType.equals("motorCycle") ||
                        com.dorvetec.ohbike.model.AppState.appType.equals("ekickscooter") ||
                        com.dorvetec.ohbike.model.AppState.appType.equals("ebike")
                ) {
                    showBikeIcons( null );
                    if( com.dorvetec.ohbike.model.AppState2.appInfo.isFeatureOn()) {
                        onBikeListChanged();
                    }
                }
                mapWebView.hidePicker();
                mapWebView.hideTipsBikeInformation();
                mapWebView.getMotorInformation( "-1" );
                mapWebView.showIdPanel( "-1" );
            }
        } );



        // Without permission the request is made and setup stops here, leaving the location part
        // to initLocation.
        if (!hasLocationPermission()) {
            PermissionUtils2.requestLocationPermission( mContext );
            return;
        }
        if(ActivityCompat.checkSelfPermission( mContext , android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission( mContext , android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        initLocation();
    }


    // 初始化位置
    public void initLocation() {
        // This is both a public entry point and the tail of onMapReady, so it checks permission
        // again and, without it, only asks for it. With permission it fetches a position while
        // allowing camera moves, then turns on the map's own location layer; googleMap must
        // already be set.
        boolean hasLocationPermission = hasLocationPermission();
        if (!hasLocationPermission) {
            PermissionUtils2.requestLocationPermission( mContext );

            return;

        }

        ContextCompat.checkSelfPermission( mContext, android.Manifest.permission.READ_PHONE_STATE);

        // 请求位置
        requestLocation( false );

        // 设置定位可见性
        googleMap.setMyLocationEnabled( true );

    }

    /**
     * Makes the tapped marker the route destination and asks the page for a route from
     * currentLocation to it. currentLocation is passed as it is, even when null.
     */
    private void notifyBikeSelected(Marker bikeMarker) {
        destinationLatLng = bikeMarker.getPosition();

        LatLng position =  bikeMarker.getPosition();

        mapWebView.requestRoute(
                0,
                currentLocation,
                new com.dorvetec.ohbike.model.GeoPoint( position.latitude,
                        position.longitude) );
    }

    /**
     * Restyles every vehicle feature by app type, then enlarges the selected one. For each
     * feature: a non-zero groupId gives the private icon; otherwise isbook 1 gives the booking
     * icon; otherwise a discount other than 0 and 1 gives the outside icon; otherwise the normal
     * icon. Unselected icons use scale 0.4 and the selected one 0.5. Example: motorCycle with
     * groupId 0, isbook 0 and discount 0.8 gets scooter_icon_outside at 0.4. A null argument only
     * resets the sizes.
     */
    private void showBikeIcons(Marker selectedMarker) {

        if (bikeCluster != null) {
            for ( GeoJsonFeature feature : bikeCluster.getFeatures()) {
                if (AppState.appType.equals( "motorCycle" ))
                {
                    int isBook = 0;
                    double discount = 0;

                    // Properties come back as strings; an empty string keeps the default of 0.
                    if (!feature.getProperty( "isbook" ).isEmpty()) {
                        isBook = Integer.parseInt( feature.getProperty( "isbook" ) );
                    }

                    if (!feature.getProperty( "discount" ).isEmpty()) {
                        discount = Double.parseDouble( feature.getProperty( "discount" ) );
                    }

                    int groupId = 0;
                    if (feature.getProperty( "groupId" ) != null) {
                        groupId = Integer.parseInt( feature.getProperty( "groupId" ) );
                    }
                    if (groupId != 0) {
                        feature.getPointStyle().setIcon( getScaledBitmapDescriptor(R.drawable.private_scheme_bike_icon , 0.4f) );
                    }
                    else {
                        if (isBook == 1) {
                            feature.getPointStyle().setIcon( getScaledBitmapDescriptor(R.drawable.scooter_book_icon , 0.4f) );
                        }
                        else if (discount != 0 && discount != 1.0) {
                            feature.getPointStyle().setIcon( getScaledBitmapDescriptor(R.drawable.scooter_icon_outside , 0.4f) );
                        }
                        else {
                            feature.getPointStyle().setIcon( getScaledBitmapDescriptor(R.drawable.motor_bike_icon , 0.4f) );
                        }
                    }
                }
                else if (AppState.appType.equals( "ebike" ))
                {
                    int isBook = 0;
                    double discount = 0;

                    if (!feature.getProperty( "isbook" ).isEmpty()) {
                        isBook = Integer.parseInt( feature.getProperty( "isbook" ) );
                    }

                    if (!feature.getProperty( "discount" ).isEmpty()) {
                        discount = Double.parseDouble( feature.getProperty( "discount" ) );
                    }

                    int groupId = 0;
                    if (feature.getProperty( "groupId" ) != null) {
                        groupId = Integer.parseInt( feature.getProperty( "groupId" ) );
                    }
                    if (groupId != 0) {
                        feature.getPointStyle().setIcon( getScaledBitmapDescriptor(R.drawable.private_scheme_bike_icon , 0.4f) );
                    }
                    else {
                        // A booked ebike keeps the normal ebike icon. The same holds for
                        // ekickscooter below; only motorCycle has a separate booking icon.
                        if (isBook == 1) {
                            feature.getPointStyle().setIcon( getScaledBitmapDescriptor(R.drawable.ebike_icon , 0.4f) );
                        }
                        else if (discount != 0 && discount != 1.0) {
                            feature.getPointStyle().setIcon( getScaledBitmapDescriptor(R.drawable.ebike_icon_out , 0.4f) );
                        }
                        else {
                            feature.getPointStyle().setIcon( getScaledBitmapDescriptor(R.drawable.ebike_icon , 0.4f) );
                        }
                    }
                }
                else if (AppState.appType.equals( "ekickscooter" ))
                {
                    int isBook = 0;
                    double discount = 0;

                    if (!feature.getProperty( "isbook" ).isEmpty()) {
                        isBook = Integer.parseInt( feature.getProperty( "isbook" ) );
                    }

                    if (!feature.getProperty( "discount" ).isEmpty()) {
                        discount = Double.parseDouble( feature.getProperty( "discount" ) );
                    }

                    int groupId = 0;
                    if (feature.getProperty( "groupId" ) != null) {
                        groupId = Integer.parseInt( feature.getProperty( "groupId" ) );
                    }
                    if (groupId != 0) {
                        feature.getPointStyle().setIcon( getScaledBitmapDescriptor(R.drawable.private_scheme_bike_icon , 0.4f) );
                    }
                    else {
                        if (isBook == 1) {
                            feature.getPointStyle().setIcon( getScaledBitmapDescriptor(R.drawable.kick_scooter_icon , 0.4f) );
                        }
                        else if (discount != 0 && discount != 1.0) {
                            feature.getPointStyle().setIcon( getScaledBitmapDescriptor(R.drawable.kick_scooter_out , 0.4f) );
                        }
                        else {
                            feature.getPointStyle().setIcon( getScaledBitmapDescriptor(R.drawable.kick_scooter_icon , 0.4f) );
                        }
                    }
                }
            }

            // 把当前选中的mark变成选中状态
            if (selectedMarker != null) {
                // Before its icon is redrawn at 0.5, the selected feature also opens the page
                // panel with its bikeInfo.
                GeoJsonFeature feature = bikeCluster.getFeature( selectedMarker );
                if (feature != null) {
                    mapWebView.setPanelFadeIn();

                    String bikeInfo = feature.getProperty("bikeInfo");
                    mapWebView.getMotorInformation( bikeInfo );


                    if( com.dorvetec.ohbike.model.AppState.appType.equals("motorCycle")) {

                        int isBook = 0;
                        double discount = 0;


                        if (!feature.getProperty( "isbook" ).isEmpty()) {
                            isBook = Integer.parseInt( feature.getProperty( "isbook" ) );
                        }

                        if (!feature.getProperty( "discount" ).isEmpty()) {
                            discount = Double.parseDouble( feature.getProperty( "discount" ) );
                        }

                        int groupId = 0;
                        if (feature.getProperty( "groupId" ) != null) {
                            groupId = Integer.parseInt( feature.getProperty( "groupId" ) );
                        }
                        if (groupId != 0) {
                            feature.getPointStyle().setIcon( getScaledBitmapDescriptor(R.drawable.private_scheme_bike_icon , 0.5f) );
                        }
                        else {
                            if (isBook == 1) {
                                feature.getPointStyle().setIcon( getScaledBitmapDescriptor(R.drawable.scooter_book_icon , 0.5f) );
                            }
                            else if (discount != 0 && discount != 1.0) {
                                feature.getPointStyle().setIcon( getScaledBitmapDescriptor(R.drawable.scooter_icon_outside , 0.5f) );
                            }
                            else {
                                feature.getPointStyle().setIcon( getScaledBitmapDescriptor(R.drawable.motor_bike_icon , 0.5f ) );
                            }
                        }
                    }
                    else if (com.dorvetec.ohbike.model.AppState.appType.equals("ebike")) {

                        int isBook = 0;
                        double discount = 0;


                        if (!feature.getProperty( "isbook" ).isEmpty()) {
                            isBook = Integer.parseInt( feature.getProperty( "isbook" ) );
                        }

                        if (!feature.getProperty( "discount" ).isEmpty()) {
                            discount = Double.parseDouble( feature.getProperty( "discount" ) );
                        }

                        int groupId = 0;
                        if (feature.getProperty( "groupId" ) != null) {
                            groupId = Integer.parseInt( feature.getProperty( "groupId" ) );
                        }
                        if (groupId != 0) {
                            feature.getPointStyle().setIcon( getScaledBitmapDescriptor(R.drawable.private_scheme_bike_icon , 0.5f) );
                        }
                        else {
                            if (isBook == 1) {
                                feature.getPointStyle().setIcon( getScaledBitmapDescriptor(R.drawable.ebike_icon , 0.5f) );
                            }
                            else if (discount != 0 && discount != 1.0) {
                                feature.getPointStyle().setIcon( getScaledBitmapDescriptor(R.drawable.ebike_icon_out , 0.5f) );
                            }
                            else {
                                feature.getPointStyle().setIcon( getScaledBitmapDescriptor(R.drawable.ebike_icon , 0.5f) );
                            }
                        }
                    }
                    else if (com.dorvetec.ohbike.model.AppState.appType.equals("ekickscooter")) {

                        int isBook = 0;
                        double discount = 0;


                        if ( !feature.getProperty( "isbook" ).isEmpty()) {
                            isBook = Integer.parseInt( feature.getProperty( "isbook" ) );
                        }

                        if (! feature.getProperty( "discount" ).isEmpty()) {
                            discount = Double.parseDouble( feature.getProperty( "discount" ) );
                        }

                        int groupId = 0;
                        if (feature.getProperty( "groupId" ) != null) {
                            groupId = Integer.parseInt( feature.getProperty( "groupId" ) );
                        }
                        if (groupId != 0) {
                            feature.getPointStyle().setIcon( getScaledBitmapDescriptor(R.drawable.private_scheme_bike_icon , 0.5f) );
                        }
                        else {
                            if (isBook == 1) {
                                feature.getPointStyle().setIcon( getScaledBitmapDescriptor(R.drawable.kick_scooter_icon , 0.5f) );

                            }
                            else if (discount != 0 && discount != 1.0) {
                                feature.getPointStyle().setIcon( getScaledBitmapDescriptor(R.drawable.kick_scooter_out , 0.5f) );
                            }
                            else {
                                feature.getPointStyle().setIcon( getScaledBitmapDescriptor(R.drawable.kick_scooter_icon , 0.5f) );
                            }
                        }
                    }
                }
            }
        }

        // In parking mode, for app names containing one brand string, racks are restyled the same
        // way. Private racks use 0.8, discounted ones the reward icon at 0.6 and the rest 0.8; the
        // selected rack uses 1.0, 0.7 or 1.0.
        if (!com.dorvetec.ohbike.model.AppState.showBikes && com.dorvetec.ohbike.model.AppState2.appInfo.appName.toLowerCase().contains("bcaa")) {
            if (parkingCluster != null) {
                for (GeoJsonFeature feature : parkingCluster.getFeatures()) {

                    int isBook = 0;
                    double discount = 0;

                    if (!feature.getProperty( "isbook" ).isEmpty()) {
                        isBook = Integer.parseInt( feature.getProperty( "isbook" ) );
                    }

                    if (! feature.getProperty( "discount" ).isEmpty()) {
                        discount = Double.parseDouble( feature.getProperty( "discount" ) );
                    }

                    int groupId = 0;

                    if (feature.getProperty( "groupId" ) != null) {
                        groupId = Integer.parseInt( feature.getProperty( "groupId" ) );
                    }

                    if (groupId != 0) {
                        feature.getPointStyle().setIcon( getScaledBitmapDescriptor(R.drawable.private_scheme_parking_spot , 0.8f) );
                    }
                    else {
                        if (discount != 0 && discount != 1.0) {
                            feature.getPointStyle().setIcon( getScaledBitmapDescriptor(R.drawable.cycleparking_reward , 0.6f) );
                        }
                        else {
                            feature.getPointStyle().setIcon( getScaledBitmapDescriptor(R.drawable.cycleparking_good , 0.8f) );
                        }
                    }
                }

                // 把当前选中的mark变成选中状态
                if (selectedMarker != null) {
                    GeoJsonFeature feature = parkingCluster.getFeature( selectedMarker );
                    if (feature != null) {

                        String bikeInfo = feature.getProperty("bikeInfo");

                        int isBook = 0;
                        double discount = 0;

                        if (!feature.getProperty( "isbook" ).isEmpty()) {
                            isBook = Integer.parseInt( feature.getProperty( "isbook" ) );
                        }

                        if (! feature.getProperty( "discount" ).isEmpty()) {
                            discount = Double.parseDouble( feature.getProperty( "discount" ) );
                        }

                        int groupId = 0;

                        if (feature.getProperty( "groupId" ) != null) {
                            groupId = Integer.parseInt( feature.getProperty( "groupId" ) );
                        }

                        if (groupId != 0) {
                            feature.getPointStyle().setIcon( getScaledBitmapDescriptor(R.drawable.private_scheme_parking_spot , 1.0f) );
                        }
                        else {
                            if (discount != 0 && discount != 1.0) {
                                feature.getPointStyle().setIcon( getScaledBitmapDescriptor(R.drawable.cycleparking_reward , 0.7f) );
                            }
                            else {
                                feature.getPointStyle().setIcon( getScaledBitmapDescriptor(R.drawable.cycleparking_good , 1.0f ) );
                            }
                        }
                    }
                }
            }

        }
    }

    /**
     * Removes the drawn route on the UI thread, and drops the cached options and bounds at once on
     * the calling thread. A pending onRoutePointsUpdate animation then finds routeBounds null and
     * skips its final scroll.
     */
    public void clearRoute() {
        ((Activity)mContext).runOnUiThread( new Runnable() {
            @Override
            public void run() {
                if (routePolyline != null) {
                    routePolyline.remove();
                    routePolyline = null;
                }
            }
        } );
        routeBounds = null;
        routePolylineOptions = null;
    }

    /**
     * True once onMapReady has stored the map.
     */
    public boolean isMapReady() {
        return googleMap != null;
    }

    /**
     * On camera idle, refreshes vehicles when the centre has moved more than 0.001 degrees since
     * the last refresh, or on the first move. The distance is a straight line in degrees. Example:
     * moving from (60.0, 25.0) to (60.0008, 25.0006) gives sqrt(0.00000064 + 0.00000036), about
     * 0.001, which is not above the threshold, so there is no refresh.
     */
    private void refreshBikeListDelayed() {
        if (! com.dorvetec.ohbike.model.AppState.showBikes)  {
            return;
        }

        if (googleMap != null) {
            final CameraPosition camera = googleMap.getCameraPosition();

            // On the first call the current centre is its own reference and the distance is 0, but
            // firstCameraMove still lets the refresh through.
            if (lastCameraTarget == null) {
                lastCameraTarget = camera.target;
            }

            double distance = Math.sqrt( Math.pow( camera.target.latitude - lastCameraTarget.latitude, 2 ) + Math.pow( camera.target.longitude - lastCameraTarget.longitude, 2 ) );
            if (firstCameraMove || (distance - 0.001f) > 0) {
                    firstCameraMove = false;

                    // Only the newest task should refresh, so the older one is flagged cancelled.
                    if (refreshTask != null) {
                        refreshTask.cancelled = true;
                    }
                    refreshTask = new LocationFetchTask( new LocationFetchCallback() {
                        @Override
                        public void onFinished() {
                            ((Activity)mContext).runOnUiThread( new Runnable() {
                                @Override
                                public void run() {
                                    // The centre captured at idle time, not the centre when the
                                    // task ends, becomes both the request centre and the new
                                    // reference.
                                    targetLatLng = camera.target;
                                    lastCameraTarget = camera.target;
                                    refreshbikelist();
                                }
                            } );
                        }
                    } );
                    ThreadUtils.runInBackground( refreshTask );
            }
        }
    }

    /**
     * Asks the page for vehicles in the visible region around targetLatLng. It returns when the
     * feature flag is off, the map is missing or no target is set. Otherwise it clears the vehicle
     * selection and starts the refresh-button animation before the request.
     */
    public void refreshbikelist() {
        if( !com.dorvetec.ohbike.model.AppState2.appInfo.isFeatureOn() ) {
            return;
        }
        if( googleMap==null)
        {
            return;
        }
        selectedBikeMarker = null;
        onBikeListChanged();

        if (targetLatLng == null) {
        }
        else {
            showRefreshButtonAnimation();


            ((Activity)mContext).runOnUiThread( new Runnable() {
                @Override
                public void run() {
                    Projection projection = googleMap.getProjection();
                    if (projection != null) {
                        VisibleRegion visibleRegion = projection.getVisibleRegion();
                        if (visibleRegion != null) {
                            visibleBounds = visibleRegion.latLngBounds;

                            // Same argument order as in requestRacksInView. Keep both in step.
                            MapBounds bounds = new MapBounds( visibleBounds.northeast.longitude,
                                    visibleBounds.southwest.longitude, visibleBounds.southwest.latitude, visibleBounds.northeast.latitude );

                            // 如果是不同的app分别处理
                            switch (com.dorvetec.ohbike.model.AppState.appType) {
                                case "bikeCycle":
                                    // Each type has a one-shot flag in AppState. After the first
                                    // request nothing in this class clears it, so later calls
                                    // return here without asking again.
                                    if (com.dorvetec.ohbike.model.AppState.bikeCycleRequested) {
                                        return;
                                    }
                                    com.dorvetec.ohbike.model.AppState.bikeCycleRequested = true;

                                    mapWebView.requestGeoNearBikes( targetLatLng.latitude, targetLatLng.longitude, 700,
                                            1, bounds, googleMap.getCameraPosition().zoom );
                                    break;
                                case "motorCycle":
                                    if (com.dorvetec.ohbike.model.AppState.motorRequested) {
                                        return;
                                    }
                                    com.dorvetec.ohbike.model.AppState.motorRequested = true;
                                    mapWebView.requestScooterList( bounds );
                                    break;
                                case "ekickscooter":
                                    if (com.dorvetec.ohbike.model.AppState.scooterRequested) {
                                        return;
                                    }
                                    com.dorvetec.ohbike.model.AppState.scooterRequested = true;
                                    mapWebView.requestKickScooterList( bounds );
                                    break;
                                case "ebike":
                                    if (com.dorvetec.ohbike.model.AppState.ebikeRequested) {
                                        return;
                                    }
                                    com.dorvetec.ohbike.model.AppState.ebikeRequested = true;
                                    mapWebView.requestEbikeList( bounds );
                                    break;
                                case "wheelchair":
                                    // Nothing is requested here for wheelchair; its racks come
                                    // through showBackList.
                                    break;
                            }
                        }
                    }
                }
            } );
        }
    }

    /**
     * Removes the rack circles and the rack layer on the UI thread. When no layer exists nothing
     * happens, circles included.
     */
    public void clearParkingMarkers() {
        ((Activity)mContext).runOnUiThread( new Runnable() {
            @Override
            public void run() {
                if (parkingCluster!=null) {
                    removeParkingCircles();
                    parkingCluster.removeLayerFromMap();
                    parkingCluster = null;
                }
            }
        } );
    }

    /**
     * Needs the UI thread because it removes map objects; its only caller is clearParkingMarkers,
     * from a UI runnable.
     */
    private void removeParkingCircles() {
        if (parkingCircles == null) {
            return;
        }
        for (Circle circle : parkingCircles) {
            circle.remove();
        }
        parkingCircles.clear();
    }

    /**
     * Shows and spins the refresh button. 3 s later restoreRefreshButton stops and hides it, and 3
     * s after that the button is shown again: spinning at t=0, hidden at t=3, visible at t=6. The
     * later calls come from background threads.
     */
    public void showRefreshButtonAnimation() {
            mapWebView.showRefreshButton();
            mapWebView.beginRefreshButton();
            ThreadUtils.runInBackground( new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep( 3000 );
                        restoreRefreshButton();
                    }
                    catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                }
            } );
    }

    /**
     * Also public; called on its own, it hides the button for 3 s.
     */
    public void restoreRefreshButton() {
        mapWebView.stopRefreshButton();
        mapWebView.hideRefreshButton();
        ThreadUtils.runInBackground( new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep( 3000 );
                    mapWebView.showRefreshButton();
                }
                catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }
        } );
    }

    /**
     * 显示车位信息
     */
    private void showParkingInfo(Marker selectedMarker) {
        // parkingSelected is true after a parking tap and false after a vehicle tap, and
        // onRouteReceived branches on it. Panels for vehicles are reset to "-1" first.
        if (parkingCluster != null) {
            GeoJsonFeature feature = parkingCluster.getFeature( selectedMarker );
            if (feature != null) {

                parkingSelected = true;

                mapWebView.getMotorInformation( "-1" );
                mapWebView.showIdPanel( "-1" );

                String bikeInfo = feature.getProperty("bikeInfo");

                // Newlines are stripped from the stored JSON text before parsing.
                bikeInfo = bikeInfo.replace("\n", "");

                try {
                    JSONObject json = new JSONObject(bikeInfo );


                    // Racks that ParkingLoadTask marked as no-parking open nothing and request no
                    // route; the panels were already reset above.
                    if (json.has("isNoParking")) {
                        return;
                    }

                    LogUtil.logDebug( "frgtgyhyhy",  bikeInfo );

                    // Wheelchair racks open a booking page and other racks the picker; both then
                    // ask for a route to the rack.
                    if( com.dorvetec.ohbike.model.AppState.appType.equals("wheelchair")){
                        mapWebView.bookFauteuilPage( bikeInfo );

                    }
                    else {
                        mapWebView.showPicker( bikeInfo );
                    }
                    notifyBikeSelected(selectedMarker);

                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 显示车辆信息
     */
    private void showBikeInfo(Marker selectedMarker) {
        if (bikeCluster != null) {
            GeoJsonFeature feature = bikeCluster.getFeature( selectedMarker );
            if (feature != null) {

                // Indigo app
                if (com.dorvetec.ohbike.model.AppState2.appInfo.appName.contains("Indigo") && !hasLocationPermission()) {
                    // For app names containing one brand string (matched case-sensitively here), a
                    // vehicle tap without location permission opens the location settings check.
                    // The rest of the method still runs.
                    ActivityUtil.checkLocationSettings( mContext );
                }

                parkingSelected = false;
                // Only types other than the three vehicle types get the ID panel here; those three
                // get their panel from showBikeIcons.
                if (!com.dorvetec.ohbike.model.AppState.appType.equals("motorCycle") && !com.dorvetec.ohbike.model.AppState.appType.equals("ekickscooter") &&
                        !com.dorvetec.ohbike.model.AppState.appType.equals("ebike"))
                {
                    String bikeInfo = feature.getProperty("bikeInfo");
                    mapWebView.setBikeInfoFadeIn();
                    mapWebView.showIdPanel(bikeInfo);
                }

                notifyBikeSelected(selectedMarker);
            }
        }
    }

    /**
     * Adds the first route's distance, duration and end address to the info of the last tapped
     * marker and reopens its panel: the ID panel for a vehicle, the picker for a rack. Does
     * nothing when no marker has been tapped.
     */
    private void updateRouteInfo(final JSONArray routesJsonArray) throws JSONException {
        if (selectedMarker == null) {
            return;
        }

        if (bikeCluster != null) {
            GeoJsonFeature feature = bikeCluster.getFeature( this.selectedMarker );
            if (feature != null) {

                String s = mergeRouteInfo( routesJsonArray, feature );

                mapWebView.showIdPanel( s );
            }
        }
        if (parkingCluster != null) {
            GeoJsonFeature feature = parkingCluster.getFeature( this.selectedMarker );
            if (feature != null) {
                String s = mergeRouteInfo( routesJsonArray, feature );

                mapWebView.showPicker( s );
            }
        }
    }

    /**
     * Reads routes[0].legs[0] for distance.text, duration.text and end_address, and adds them to a
     * copy of the feature's bikeInfo. Example: {"id":5} becomes {"id":5,"distance":"1.2
     * km","duration":"15 mins","end_address":…}. A missing key throws JSONException to the caller.
     */
    private String mergeRouteInfo(JSONArray routesJsonArray, GeoJsonFeature feature) throws
                                                                                                      JSONException{
        JSONObject route = routesJsonArray.getJSONObject(0);

        JSONObject leg = route.getJSONArray( "legs" ).getJSONObject( 0 );
        String distance =
                leg.getJSONObject( "distance" ).getString("text");
        String duration =
                leg.getJSONObject("duration").getString("text");
        String end_address = leg.getString("end_address");

        String s = feature.getProperty( "bikeInfo" );

        JSONObject bikeInfo = new JSONObject(s);
        bikeInfo.put("distance", distance);
        bikeInfo.put("duration", duration);
        bikeInfo.put("end_address", end_address);
        String text = bikeInfo.toString();

        LogUtil.logDebug( "frgtgyhyhy",  bikeInfo.toString() );
        return text;
    }

    @Override
    public void onCameraChange(CameraPosition position) {
        cameraMoving = true;
    }

    @Override
    public void onCameraIdle() {
        cameraMoving = false;

        if( !com.dorvetec.ohbike.model.AppState.showBikes ) {
            if( !com.dorvetec.ohbike.model.AppState.backRackLoaded) {
                showBackList();
                LogUtil.logDebug( "wrg535" , "showBackList");

            }
        }
        else {
            if( this.selectedBikeMarker == null && !com.dorvetec.ohbike.model.AppState.isRestricted()) {

                if( com.dorvetec.ohbike.model.AppState.appType.equals( "wheelchair")) {
                    return;
                }

                // The branded check repeats showBikes, which is already true in this branch, so
                // both paths call refreshBikeListDelayed.
                if (com.dorvetec.ohbike.model.AppState2.appInfo.appName.contains("Indigo"))
                {

                    if( com.dorvetec.ohbike.model.AppState.showBikes ) {
                        refreshBikeListDelayed();
                        LogUtil.logDebug( "wrg535" , "showBikeList");
                    }
                }
                else {
                    refreshBikeListDelayed();
                    LogUtil.logDebug( "wrg535" , "showBikeList");

                }


            }
        }

    }

    @Override
    public void onCameraMoveStarted(int i) {
        cameraMoving = true;
        LogUtil.logDebug( "wrg535" , "move");

    }

    @Override
    public void onCameraMove() {
        // Tracks the zoom during a gesture for drawParkingCircles. googleMap is set before this
        // listener is registered.
        zoomLevel = googleMap.getCameraPosition().zoom;
        cameraMoving = true;
        LogUtil.logDebug( "wrg535" , "move");

    }

    /**
     * Requests racks for the visible area when zoomed in past 15, or always for wheelchair. At
     * zoom 15 or less the rack layer is cleared, a tip is shown and backRackLoaded is reset so
     * that a later idle tries again. Needs the map and a position. Example: zoom 15.0 clears, zoom
     * 15.5 requests.
     */
    public void showBackList() {
        try {

            if (googleMap==null || currentLocation==null)
                return;

            ((Activity)mContext).runOnUiThread( new Runnable() {
                @Override
                public void run() {
                    if( com.dorvetec.ohbike.model.AppState.appType.equals( "wheelchair")) {
                        mapWebView.setTipsBikeVisible(false);

                        requestRacksInView();
                    }
                    else {
                        if( googleMap.getCameraPosition().zoom > 15.0f ) {
                            mapWebView.setTipsBikeVisible(false);

                            requestRacksInView();
                        }
                        else {
                            com.dorvetec.ohbike.model.AppState.backRackLoaded =false;

                            mapWebView.setTipsBikeVisible(true);

                            clearParkingMarkers();
                        }
                    }

                }
            } );


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Picks the rack request for the app type; bounds go as east longitude, west longitude, south
     * latitude, north latitude. Outside wheelchair, nothing is requested while vehicles are shown.
     * motorCycle and ekickscooter share the motor rack request, and some branded app names get a
     * request without bounds or zoom.
     */
    private void requestRacksInView() {
    LatLngBounds location = googleMap.getProjection().getVisibleRegion().latLngBounds;
    MapBounds bounds = new MapBounds(location.northeast.longitude,
            location.southwest.longitude, location.southwest.latitude, location.northeast.latitude );

    if( com.dorvetec.ohbike.model.AppState.appType.equals( "wheelchair")) {
        mapWebView.requestWheelchairRackList( bounds, googleMap.getCameraPosition().zoom );

    }
    else {

        // 如果同时显示车辆和车位就不请求车位列表了
        if (com.dorvetec.ohbike.model.AppState.showBikes) {

            return;

        }

        if (com.dorvetec.ohbike.model.AppState.appType.equals( "motorCycle" )) {
            mapWebView.requestMotorBikeBackRackList( bounds, googleMap.getCameraPosition().zoom );
        }
        else if (com.dorvetec.ohbike.model.AppState.appType.equals( "ekickscooter" )) {
            mapWebView.requestMotorBikeBackRackList( bounds, googleMap.getCameraPosition().zoom );
        }
        else if (com.dorvetec.ohbike.model.AppState.appType.equals( "ebike" )) {
            // 特殊app特殊处理
            if( com.dorvetec.ohbike.model.AppState2.appInfo.appName.toLowerCase().contains("bcaa")) {
                mapWebView.requestVptBikeBackRackList();
            }
            else {
                mapWebView.requestEBikeBackRackList( bounds, googleMap.getCameraPosition().zoom );
            }
        }
        else {



            if (com.dorvetec.ohbike.model.AppState2.appInfo.appName.contains( "Vantaa" ) ||
                com.dorvetec.ohbike.model.AppState2.appInfo.appName.toLowerCase().contains("rolan") ||
                    com.dorvetec.ohbike.model.AppState2.appInfo.appName.toLowerCase().contains("tampere") ||
                    com.dorvetec.ohbike.model.AppState2.appInfo.appName.toLowerCase().contains("bcaa")) {
                mapWebView.requestVptBikeBackRackList();
            }
            else {
                mapWebView.requestBikeBackRackList( bounds, googleMap.getCameraPosition().zoom );
            }
        }

    }
}

    /**
     * Parses a vehicle answer from the page into a vehicle layer in a background AsyncTask. It is
     * skipped while the feature flag is off or the camera moves, so answers that arrive
     * mid-gesture are dropped.
     */
    public void fetchTrafficData(String s) {
        if( com.dorvetec.ohbike.model.AppState2.appInfo.isFeatureOn() ) {
            if (!cameraMoving) {
                new TrafficLoadTask().execute( new String[]{ s } );
            }
        }
    }

    /**
     * Returns the smallest box holding currentLocation and destinationLatLng; both must be set.
     * Example: current (60.17, 24.94) and destination (60.20, 24.90) give southwest (60.17, 24.90)
     * and northeast (60.20, 24.94).
     */
    public LatLngBounds computeBounds() {
        double north;
        double south;
        double west;
        double east;

        if (currentLocation.lat > destinationLatLng.latitude) {
            north = currentLocation.lat;
            south = destinationLatLng.latitude;
        }
        else {
            north = destinationLatLng.latitude;
            south = currentLocation.lat;
        }

        if (currentLocation.lng > destinationLatLng.longitude) {
            east = currentLocation.lng;
            west = destinationLatLng.longitude;
        }
        else {
            east = destinationLatLng.longitude;
            west = currentLocation.lng;
        }

        LatLng southwest = new LatLng( south, west );
        LatLng northeast = new LatLng( north, east );
        return new LatLngBounds( southwest, northeast );
    }

    /**
     * MapListener callback with route points from the page; it draws them once and fits the
     * camera. It returns when a line is already drawn, and builds the line and bounds only when
     * they are not cached. The fit uses a box of 70 % of the screen width and 70 % of the height
     * left below the panels, with 120 px padding, over 500 ms.
     */
    @Override
    public void onRoutePointsUpdate(final int bottomPanelHeight, final float topPanelHeight, final List<GeoPoint> points) {
        if (googleMap == null) {
            return;
        }

        if (routePolyline != null) {
            return;
        }
        final int P = 40;
        final int screenWidth = ActivityUtil.getScreenWidth( mContext );
        int screenHeight = DisplayUtil.getScreenHeight( mContext );
        // Example: a 2000 px screen, panelOffset 50, topPanelHeight 150 and pixelScale 2 give
        // (2000 − 200 × 2) × 0.7 = 1120 px.
        final int boundsHeight = (int) ((screenHeight-(com.dorvetec.ohbike.model.AppState2.appInfo.panelOffset+topPanelHeight)* com.dorvetec.ohbike.model.AppState2.appInfo.pixelScale )*0.7);
        final int  boundsWidth = (int) (screenWidth*0.7);
        if (routePolylineOptions == null || routeBounds == null) {
            // An empty list with nothing cached draws nothing.
            if (points.size() <= 0) {
                return;
            }
            routePolylineOptions = new PolylineOptions()
                    .width( 18 )
                    .color(mContext.getResources().getColor( R.color.polyline_color ));
            // The camera bounds below come from computeBounds, which uses only the device position
            // and destinationLatLng, not these route points.
            for (int i = 0; i < points.size(); i++) {
                LatLng latLng = new LatLng( points.get(i).lat, points.get(i).lng );
                routePolylineOptions.add( latLng );
            }

            // myLatLng is set only by the location listener. Until a fix arrives there, the
            // line ends at currentLocation, as the bounds do.
            routePolylineOptions.add( myLatLng != null ? myLatLng : new LatLng( currentLocation.lat, currentLocation.lng ) );


            // Bounds spanning the current location and the destination
            routeBounds = computeBounds();
        }
        ((Activity)mContext).runOnUiThread( new Runnable() {
            public void run() {
                if (routePolyline == null) {
                    // The line is added once; later calls only repeat the camera fit.
                    routePolyline = googleMap.addPolyline(routePolylineOptions );
                }
                googleMap.animateCamera( CameraUpdateFactory.newLatLngBounds( routeBounds, boundsWidth, boundsHeight, 120), 500,
                        new GoogleMap.CancelableCallback() {
                            @Override
                            public void onFinish() {
                                if (routeBounds == null) {
                                    return;
                                }
                                // Example: screenHeight 2000, topPanelHeight 200 gives 2000 − (200
                                // + 40 + 85) = 1675, so half is 837.5. If the projected point of
                                // routeBounds.getCenter() has y = 1000, the map shifts by 162.5 px. At y
                                // ≤ 837.5 it stays put.
                                float bottomPadding = screenHeight - (topPanelHeight + P + 85.0f);
                                Point point = googleMap.getProjection().toScreenLocation( routeBounds.getCenter() );
                                if (point.y > bottomPadding / 2.0f) {
                                    googleMap.animateCamera( CameraUpdateFactory.scrollBy( 0, point.y - (bottomPadding / 2.0f) ) );
                                }
                            }

                            @Override
                            public void onCancel() {
                            }
                        } );
            }
        } );
    }



    /**
     * Swaps in a new vehicle layer unless the camera is moving, in which case the layer is
     * dropped. It is called from onPostExecute on the UI thread, so runOnUiThread in
     * clearBikeCluster runs at once and the old layer is gone before the new one is stored and
     * added.
     */
    private void setBikeCluster(GeoJsonLayer bikeCluster) {
        if( !com.dorvetec.ohbike.model.AppState2.appInfo.isFeatureOn() ) {
            return;
        }
        if (!cameraMoving) {
            clearBikeCluster();

            this.bikeCluster = bikeCluster;
            this.bikeCluster.addLayerToMap();
        }
    }

    /**
     * On the UI thread, removes the vehicle layer and also the route line and the vehicle
     * selection.
     */
    public void clearBikeCluster() {
        ((Activity)mContext).runOnUiThread( new Runnable() {
            @Override
            public void run() {
                selectedBikeMarker = null;
                if (routePolyline != null) {
                    routePolyline.remove();
                    routePolyline = null;
                }
                if (bikeCluster != null) {
                    bikeCluster.removeLayerFromMap();
                    bikeCluster=null;
                }
            }
        } );


    }

    /**
     * Turns parsed items into a GeoJSON FeatureCollection for GeoJsonLayer. Each feature is a
     * Point with coordinates [longitude, latitude, 0.0] in GeoJSON's longitude-first order, and an
     * id made of a prefix plus its index. Its properties are discount, bikeInfo, isbook and
     * groupId. An exception mid-loop is logged and leaves the features key unset.
     */
    private JSONObject buildGeoJson(List<com.dorvetec.ohbike.model.AppState> states) {
        JSONObject data = new JSONObject();

        try {
            data.put("type", "FeatureCollection");
            data.put("metadata", null);
            JSONArray features = new JSONArray();
            int i = 0;
            int len = states.size();
            while (i < len) {
                JSONObject feat = new JSONObject();
                feat.put("type", "Feature");
                JSONObject props = new JSONObject();
                // Items with hasOutside carry outside; the others carry parkingType, which
                // ParkingLoadTask reads back as an integer.
                if (states.get(i).hasOutside) {
                    props.put("outside", (states.get(i)).outside);
                    props.put("discount", (states.get(i)).discount);
                }
                else {
                    props.put("discount", (states.get(i)).discount);
                    props.put("parkingType", (states.get(i)).parkingType);
                }
                props.put("bikeInfo", (states.get(i)).bikeInfo);
                props.put("isbook", (states.get(i)).isBook);
                props.put("groupId", (states.get(i)).groupId);

                feat.put("properties", props);
                JSONObject geom = new JSONObject();
                geom.put("type", "Point");
                geom.put("coordinates", new JSONArray()
                                                .put(states.get(i).location.lng)
                                                .put(states.get(i).location.lat)
                                                .put(0.0));
                feat.put("geometry", geom);
                feat.put("id", "YoBike" + i );
                features.put(feat);
                i++;
            }
            data.put("features", features);
        } catch (Exception exc) {
            exc.printStackTrace();
        }
        return data;
    }

    /**
     * Returns a new point style holding the cached icon for res at the given scale.
     */
    private GeoJsonPointStyle buildBikeMarker(GeoJsonFeature feature, int res, float scale) {
        BitmapDescriptor icon = getScaledBitmapDescriptor( res, scale );
        GeoJsonPointStyle marker = new GeoJsonPointStyle();
        marker.setIcon( icon );
        return marker;
    }

    /**
     * Returns a marker icon of the drawable scaled by scale on both axes, taken from the cache
     * when possible. The key joins the resource id and the scale, so the same drawable at 0.4 and
     * at 0.5 are separate entries. Example: a 100×120 px bitmap at 0.4 becomes 40×48 px. It is
     * synchronized because the parsing tasks call it from background threads while restyling calls
     * it on the UI thread.
     */
    private synchronized BitmapDescriptor getScaledBitmapDescriptor(int res, float scale) {
        String key = res + "-" + scale;
        BitmapDescriptor icon;
        if (iconCache.containsKey( key )) {
            icon = iconCache.get( key );
        }
        else {
                Bitmap src = BitmapFactory.decodeResource( mContext.getResources(), res );
                int w = src.getWidth();
                int h = src.getHeight();
                Matrix matrix = new Matrix();
                matrix.postScale( scale, scale );
                // Filtered scaling through the matrix, over the full source rectangle.
                Bitmap resized = Bitmap.createBitmap( src, 0, 0, w, h, matrix, true );
                icon = BitmapDescriptorFactory.fromBitmap( resized );
                iconCache.put( key, icon );
                resized.recycle();
                src.recycle();
        }

        return icon;
    }

    /**
     * Entry point for rack answers from the page. The data takes the wheelchair path only when the
     * JSON has isWheelchairData and the app type is wheelchair. Otherwise the JSON must hold a
     * boolean isMotorData, or parsing fails. Both paths go on to handleRackData, and any failure
     * resets backRackLoaded so that the next idle asks again.
     */
    public void onRackListReceived(String json) {
        try {
            JSONObject event = new JSONObject( json );

            boolean isWheelchairData = false;
            if (event.has( "isWheelchairData" ) ) {
                if( com.dorvetec.ohbike.model.AppState.appType.equals( "wheelchair" )) {
                    isWheelchairData = true;
                }
            }

            if (isWheelchairData) {
                handleRackData( event );
            }
            else {
                boolean isMotorData = event.getBoolean( "isMotorData" );
                LogUtil.logDebug( "dwfregt", "" + isMotorData );
                handleRackData(event);
            }


        }
        catch (Exception ex) {
            com.dorvetec.ohbike.model.AppState.backRackLoaded = false;
            ex.printStackTrace();
        }
    }

    /**
     * Parses the data array into a rack layer unless the camera is moving. In that case it resets
     * backRackLoaded instead, so the next onCameraIdle requests racks again.
     */
    private void handleRackData(JSONObject event) throws JSONException {
        JSONArray jsonArray = event.getJSONArray("data");
        if (!cameraMoving) {
            loadRacksAsync(jsonArray);
        }
        else {
            com.dorvetec.ohbike.model.AppState.backRackLoaded = false;
        }
    }

    /**
     * Starts ParkingLoadTask with the rack array. The second parameter is a one-element array
     * holding an object with a key field, which the task reads back.
     */
    private void loadRacksAsync(JSONArray jsonArray) {
        try {
            JSONObject keyOnly = new JSONObject();
            keyOnly.put("key", "");

            JSONArray singleOnly = new JSONArray();
            singleOnly.put(keyOnly);

            new ParkingLoadTask().execute(new JSONArray[]{ jsonArray, singleOnly });
        }
        catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Picks the icon for a plain rack with no discount, by app type and app name. For non-motor
     * types, one branded name gets the parking icon at 0.4, ekickscooter gets its parking icon at
     * 0.8, and another branded name gets the private icon at 0.8 when groupId is non-zero.
     * Everything else gets the parking icon at 0.8. All of these also get a fixed title.
     * motorCycle gets the motor parking icon at 0.4 or 0.8, decided by the first name check.
     */
    private GeoJsonPointStyle buildParkingMarker(GeoJsonFeature feature) {
        GeoJsonPointStyle marker ;
        if (!com.dorvetec.ohbike.model.AppState.appType.equals( "motorCycle" )) {
            if( com.dorvetec.ohbike.model.AppState2.appInfo.appName.contains("Indigo") )
            {
                marker = buildBikeMarker( feature, R.drawable.cycleparking_good, 0.4f );
            }
            else {
                if (com.dorvetec.ohbike.model.AppState.appType.equals( "ekickscooter") ) {
                    marker = buildBikeMarker( feature, R.drawable.kick_scooter_parking_good, 0.8f );
                }
                else {
                    if( com.dorvetec.ohbike.model.AppState2.appInfo.appName.toLowerCase().contains("bcaa") ) {

                        // groupId must parse as an integer here; buildGeoJson always writes it.
                        int gid = Integer.parseInt(feature.getProperty("groupId"));
                        if( gid != 0) {
                            marker = buildBikeMarker(feature, R.drawable.private_scheme_parking_spot, 0.8f);
                        }
                        else {
                            marker = buildBikeMarker(feature, R.drawable.cycleparking_good, 0.8f);
                        }
                    }
                    else {
                        marker = buildBikeMarker( feature, R.drawable.cycleparking_good, 0.8f );
                    }
                }

            }
            marker.setTitle( "I don't have reward" );
        }
        else {
            if( com.dorvetec.ohbike.model.AppState2.appInfo.appName.contains("Indigo") )
            {
                marker = buildBikeMarker( feature, R.drawable.motor_parking_good, 0.4f );
            }
            else {
                marker = buildBikeMarker( feature, R.drawable.motor_parking_good, 0.8f );
            }

        }
        return marker;
    }


    /**
     * Shows the new rack layer if the camera is still. For one branded name outside wheelchair, it
     * also draws circles around each rack. In every case it ends with backRackLoaded false, so the
     * next idle in parking mode requests racks again.
     */
    private void onParkingLoaded(final GeoJsonLayer layer, String markerInfo, int imageId) {
        if (!cameraMoving) {
            // Runs on the UI thread from onPostExecute, so the clear happens at once, before the
            // new layer is stored.
            clearParkingMarkers();
                    parkingCluster = layer;
                    parkingCluster.addLayerToMap();
                    if (com.dorvetec.ohbike.model.AppState2.appInfo.appName.contains("Indigo") && !com.dorvetec.ohbike.model.AppState.appType.equals("wheelchair")) {
                        drawParkingCircles();
                    }

        }
        com.dorvetec.ohbike.model.AppState.backRackLoaded = false;

    }

    /**
     * Draws a filled circle of 40 m radius at each position in parkingPoints, only above zoom 15
     * as of the last camera move. The circles are kept so that removeParkingCircles can take them
     * off.
     */
    private void drawParkingCircles() {
        if (parkingCircles == null) {
            parkingCircles = new ArrayList<>();
        }

        if (zoomLevel > 15.0f) {
            int color = mContext.getResources().getColor(R.color.parking_color);

            for (LatLng p : parkingPoints) {
                CircleOptions config = new CircleOptions()
                        .center(p)
                        .radius(40)
                        .strokeColor(color)
                        .fillColor(color)
                        .strokeWidth(0);
                Circle circle = googleMap.addCircle(config);
                parkingCircles.add(circle);
            }
        }
    }

    /**
     * Parses a route answer: errcode must be 0, and data holds a JSON string with routes. The line
     * runs from currentLocation through the decoded overview polyline to destinationLatLng. The
     * camera fits the route's bounds with 250 px padding. Any parse or null error is logged and
     * the answer is dropped.
     */
    public void onRouteReceived(String content) {
        try {
            JSONObject jsonObject = new JSONObject(content);
            int errcode = jsonObject.getInt("errcode");
            if (errcode != 0)
                return;

            // data is a JSON string nested in the answer and is parsed a second time.
            String data = jsonObject.getString("data");
            JSONObject result = new JSONObject(data);
            JSONArray routesJsonArray = result.getJSONArray("routes");
            JSONObject route = routesJsonArray.getJSONObject(0);
            String polylineString = route.getJSONObject("overview_polyline").getString("points");
            // These are the bounds' northeast and southwest corners, and they are used as such
            // below.
            JSONObject destinationPoint = route.getJSONObject("bounds").getJSONObject("northeast");
            JSONObject originPoint = route.getJSONObject("bounds").getJSONObject("southwest");

            // clearRoute posts the removal of the old line before the drawing runnable below is
            // posted, so on the UI thread the old line goes first.
            clearRoute();
            // PolyUtil.decode turns the encoded polyline format into LatLng points.
            List<LatLng> polyLatLngList = PolyUtil.decode(polylineString );
            routePolylineOptions = new PolylineOptions()
                    .width( 18 )
                    .color(mContext.getResources().getColor( R.color.polyline_color ));

            // 加上起始点
            routePolylineOptions.add( new LatLng(currentLocation.lat, currentLocation.lng));

            // The starting point above needs currentLocation; a null position throws, and the
            // catch drops the answer.
            for (int i = 0; i < polyLatLngList.size(); i++) {
                routePolylineOptions.add(
                        polyLatLngList.get(i) );
            }
            // 加上终点
            routePolylineOptions.add(destinationLatLng);
            LatLng southwest = new LatLng(originPoint.getDouble("lat"), originPoint.getDouble("lng"));
            LatLng northeast = new LatLng(destinationPoint.getDouble("lat"), destinationPoint.getDouble("lng"));
            routeBounds = new LatLngBounds(southwest, northeast);

            if (com.dorvetec.ohbike.model.AppState.appType.equals( "motorCycle" ) ||
                    com.dorvetec.ohbike.model.AppState.appType.equals("ekickscooter")
                    || com.dorvetec.ohbike.model.AppState.appType.equals("ebike")
                    ) {
                // For these types the route is drawn only when a parking feature was tapped
                // (showParkingInfo sets parkingSelected). For a tapped vehicle only the panel text is
                // updated.
                if (parkingSelected) {
                    updateRouteInfo( routesJsonArray );

                    ((Activity)mContext).runOnUiThread( new Runnable() {
                        @Override
                        public void run() {
                            if (routePolyline == null) {
                                routePolyline = googleMap.addPolyline( routePolylineOptions );
                            }

                            // Fits the route's own bounds, whereas onRoutePointsUpdate fits the
                            // device position and the destination.
                            googleMap.animateCamera( CameraUpdateFactory.newLatLngBounds( routeBounds, 250 ));

                        }
                    } );
                }
                else {
                    // For a tapped vehicle, only its panel gets distance, duration and address; no
                    // line is drawn.
                    updateSelectedRoute( routesJsonArray );
                }
            }
            else {
                // For other app types every route is drawn, whether to a vehicle or to a rack.
                updateRouteInfo( routesJsonArray );


                ((Activity)mContext).runOnUiThread( new Runnable() {
                    @Override
                    public void run() {
                        if (routePolyline == null) {
                            routePolyline = googleMap.addPolyline( routePolylineOptions );
                        }

                        googleMap.animateCamera( CameraUpdateFactory.newLatLngBounds( routeBounds, 250 ));

                    }
                } );
            }


        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * For the vehicle types, adds the first leg's distance, duration and end address to the
     * selected vehicle's info and shows it in the page panel. It then stores this manager in
     * MapListenerHolder.listener. It needs a selected vehicle that is still in the current layer.
     */
    private void updateSelectedRoute(JSONArray routesJsonArray) throws JSONException {
        if (com.dorvetec.ohbike.model.AppState.appType.equals("motorCycle") ||
                com.dorvetec.ohbike.model.AppState.appType.equals("ekickscooter") || com.dorvetec.ohbike.model.AppState.appType.equals("ebike")) {
            if (selectedBikeMarker != null) {
                if (this.bikeCluster != null) {
                    JSONObject route = routesJsonArray.getJSONObject( 0 );
                    JSONObject leg = route.getJSONArray( "legs" ).getJSONObject( 0 );
                    String distance = leg.getJSONObject( "distance" ).getString( "text" );
                    String duration = leg.getJSONObject( "duration" ).getString( "text" );
                    String end_address = leg.getString( "end_address" );
                    GeoJsonFeature feature = this.bikeCluster.getFeature( selectedBikeMarker );
                    if (feature != null) {
                        String result = feature.getProperty( "bikeInfo" );
                        JSONObject bike = new JSONObject( result );
                        bike.put( "distance", distance );
                        bike.put( "duration", duration );
                        bike.put( "end_address", end_address );


                        mapWebView.getMotorInformation( bike.toString() );

                        MapListenerHolder.listener = BikeMapManager.this;


                        LogUtil.logDebug( "dewfrgtht", bike.toString() );
                    }
                }
            }
        }
    }


    /**
     * Recentres on the device position at zoom 18, but only when the map is zoomed out below 15;
     * the distance to the position is not checked. Needs the map and a position.
     */
    public void moveToCurrentIfFar() {
        if ((googleMap==null) ||(currentLocation==null) ) {
            return;
        }

        ((Activity)mContext).runOnUiThread( new Runnable() {
            @Override
            public void run() {
                // 置地图地图到定位点
                if (googleMap.getCameraPosition().zoom<15.0f) {
                    googleMap.moveCamera( CameraUpdateFactory.newLatLng( new LatLng( currentLocation.lat, currentLocation.lng ) ) );
                    googleMap.moveCamera( CameraUpdateFactory.zoomTo( 18.0f ) );
                }
            }
        } );
    }

    /**
     * Rebuilds district outlines from the page on the UI thread. Each of the first count entries
     * of array is drawn through MapOverlayUtil.drawRoute, and its outlines are collected into
     * districtPolygons. Then the zone is recomputed and the geofence flags are reset.
     * AppState.districtLoading stays true for the whole run. A bad entry is logged and skipped,
     * and the others are still drawn.
     */
    public void drawDistricts(final JSONArray array, final int count) {

        ((Activity)mContext).runOnUiThread( new Runnable() {
            @Override
            public void run() {
                // A new list replaces the old outlines, and the shared route segments are cleared
                // first, so calculateUserState sees only this batch.
                districtPolygons = new ArrayList<>();
                AppState.districtLoading = true;

                MapOverlayUtil.routeSegments.clear();
                for (int i = 0; i < count; i++) {
                    try {
                        if (!AppState.districtLoading) {
                            AppState.districtLoading = true;
                        }
                        JSONObject obj = array.getJSONObject( i );
                        JSONArray bounds = obj.getJSONArray( "bounds" );
                        JSONArray districtList = new JSONArray();
                        // Without districtList the colour stays at its default string and the list
                        // stays empty.
                        String color = "0,0,0,0";
                        if (obj.has( "districtList" )) {
                            districtList = obj.getJSONArray( "districtList" );
                            color = obj.getString( "color" );
                        }

                        Log.v( "districtList", String.valueOf( districtList.length() ) );

                        if (obj.has( "border_color" )) {
                            String borderColor = obj.getString( "border_color" );
                        }
                        PolygonOptions polygon =
                                MapOverlayUtil.drawRoute( mContext, bounds, districtList, color, googleMap);
                        if (polygon != null) {
                            googleMap.addPolygon(polygon);
                        }

                        // Copies MapOverlayUtil.boundPolylines as they stand after this entry's
                        // drawRoute.
                        for (int k = 0; k < MapOverlayUtil.boundPolylines.size(); k++) {
                            districtPolygons.add( MapOverlayUtil.boundPolylines.get(k));
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                Log.v( "geofening", "drawsuccessful" );

                // Runs after all entries, so the zone test uses the full set.
                updateUserState();
                Log.v( "geofening", "updateLocationStatefinished" );

                AppState.districtLoading = false;
                LogUtil.logDebug( "dedweefwf", "完成==" + com.dorvetec.ohbike.model.AppState.districtLoading );

                ApiClient.resetGeofenceFlags();

            }
        } );
    }

    public void getNowPhoneLocation() {
        if (currentLocation!=null &&
                (!(currentLocation.lat > -1.0E-6f) || !(currentLocation.lat < 1.0E-6f)))
            return;
    }

    /**
     * Reverse-geocodes the position on a background thread with the default locale, and sends the
     * first address line to the page as the report location. No position, no result or an
     * IOException sends nothing.
     */
    public void updateCurrentAddress() {
        ThreadUtils.runInBackground( new Runnable() {
            @Override
            public void run() {
                Geocoder gc = new Geocoder(mContext, Locale.getDefault());

                try {
                    if (currentLocation!= null) {
                        List<Address> locationList = gc.getFromLocation(currentLocation.lat, currentLocation.lng, 1);

                        if (locationList.size() > 0) {
                            String locationName = locationList.get(0).getAddressLine(0);
                            mapWebView.setReportLocation(locationName);
                        }
                    }
                }
                catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Same lookup, but the result goes to the page as the search location.
     */
    public void updateCurrentAddressNoCache() {
        ThreadUtils.runInBackground( new Runnable() {
            @Override
            public void run() {
                Geocoder gc = new Geocoder(mContext, Locale.getDefault());

                try {
                    if (currentLocation== null) {

                    }
                    else {
                        List<Address> locationList = gc.getFromLocation(currentLocation.lat, currentLocation.lng, 1);

                        if (locationList.size() > 0) {
                            String locationName = locationList.get(0).getAddressLine(0);
                            mapWebView.setSearchLocation(locationName);
                        }
                    }
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Refreshes the position through requestLocation(true), which skips both camera moves there.
     * Needs an earlier position and the page bridge.
     */
    public void refreshLocation() {
        if (currentLocation == null || mapWebView == null) {
            return;
        }
        requestLocation(true);
        if (currentLocation.lat > -1.0E-6f && currentLocation.lat < 1.0E-6f) {
            return;
        }
    }

    private void onBikeListChanged() {
    }
    /**
     * Returns 1 when the position lies inside any district polygon, else 0 inside any route
     * segment polygon, else 2; it also returns 2 with no position. Districts are tested first, so
     * a point inside both gives 1. With geodesic false, polygon edges are treated as rhumb lines.
     */
    private int calculateUserState() {


        if (currentLocation==null)
            return 2;

        final LatLng myLatLng = new LatLng( currentLocation.lat, currentLocation.lng );

        for (int i = 0; i < districtPolygons.size(); i++)
        {
            if ( PolyUtil.containsLocation(myLatLng, districtPolygons.get(i), false)){
                return 1;
            }
        }
        for (int j = 0; j < MapOverlayUtil.routeSegments.size(); j++) {
            if ( PolyUtil.containsLocation(myLatLng, MapOverlayUtil.routeSegments.get(j).points, false)){
                return 0;
            }
        }
        return 2;
    }

    /**
     * Shows the map fragment's view for VISIBLE. Any other value, GONE included, makes it
     * INVISIBLE, so the layout keeps its space. Does nothing before the fragment has a view.
     */
    public void setMapVisibility(FrameLayout mapView, final int visibility) {
        if (mContext == null) {
            return;
        }

        if (mapFragment != null) {

            final View view  = mapFragment.getView();

            if (view == null) {
                return;
            }

            ((WXEntryActivity)mContext).runOnUiThread( new Runnable() {
                @Override
                public void run() {
                    if( visibility==View.VISIBLE) {
                        view.setVisibility( visibility );

                    }
                    else
                        view.setVisibility( View.INVISIBLE);
                }
            } );

        }

    }

    /**
     * Loads the maps SDK ahead of the first map, when the app starts its third-party services.
     */
    public static void preload(Context context) {
        MapsInitializer.initialize(context);
    }

    public void setListener(com.dorvetec.ohbike.ohbikewebview.jsbridge.WebViewJsBridge webViewJsBridge) {
        mapWebView = webViewJsBridge;
    }

    /**
     * The map lives in a SupportMapFragment, which follows the activity's lifecycle by itself, so
     * the activity's onCreate (page ready), onResume, onPause and onSaveInstanceState have nothing
     * to hand on. onStart and onStop connect and disconnect the location client.
     */
    public void onCreate() {
    }

    public void onStart() {
        connect();
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
        disconnect();
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    /**
     * The activity goes away: its location updates stop, and the next activity gets a new manager
     * (the singleton holds the activity as its context).
     */
    public void onDestroy() {
        stopLocationUpdates();
        instance = null;
    }

    /**
     * A trip starts: a fresh fix without moving the camera.
     */
    public void startLocating() {
        requestLocation(true);
    }

    /**
     * Ends provider updates; the fused client stays connected.
     */
    public void stopLocating() {
        stopLocationUpdates();
    }

    /**
     * Runs the vehicle request right away, without the distance check of refreshBikeListDelayed,
     * but still subject to the per-type one-shot flags.
     */
    public void showBikes() {
        refreshbikelist();
    }

    /**
     * The page's upload is over: the map is shown again.
     */
    public void onViewReady() {
        setMapVisibility(null, View.VISIBLE);
    }

    /**
     * Parking mode (WebBridge, bike spots off): the vehicle markers go.
     */
    public void hideParkSpot() {
        clearBikeCluster();
    }

    /**
     * Parking mode: the racks in view are asked for.
     */
    public void refreshParkSpot() {
        showBackList();
    }

    /**
     * Vehicle mode (bike spots on): the rack markers go before the vehicle list is refreshed.
     */
    public void showBikeSpotLayer() {
        clearParkingMarkers();
    }

    /**
     * Clears every marker, line and polygon on the map at once, then resets the page panels and
     * the shared route segments. For one branded name it puts the custom location marker back.
     * Needs a position, otherwise it does nothing.
     */
    public void clearMap() {
        try {
            if( currentLocation ==null)
                return;

            ((Activity)mContext).runOnUiThread( new Runnable() {
                @Override
                public void run() {

                    if (googleMap != null) {
                        selectedBikeMarker = null;
                        // GoogleMap.clear removes all overlays, including the markers of the
                        // GeoJSON layers.
                        googleMap.clear();
                        // clear() took the route line with it.
                        routePolyline = null;

                        if (com.dorvetec.ohbike.model.AppState2.appInfo.appName.toLowerCase().contains("indigo")) {
                            if( locationMarkerOptions!=null) {
                                locationMarker = googleMap.addMarker( locationMarkerOptions );
                                locationMarker.setIcon( getScaledBitmapDescriptor( R.drawable.mylocation_icon, 0.4f ) );
                            }
                        }
                        mapWebView.getMotorInformation( "-1" );
                        mapWebView.showIdPanel( "-1" );
                        MapOverlayUtil.routeSegments.clear();
                    }
                }
            } );

        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses a vehicle answer into a styled GeoJSON layer in the background, and hands it to
     * setBikeCluster on the UI thread in onPostExecute. The answer looks like {trafficType,
     * data:[…]}. Each item needs isbook, latitude, longitude, outside and discount, while group_id
     * is optional. A bad item ends the loop, and the items before it are kept.
     */
    public class TrafficLoadTask extends AsyncTask {

        /**
         * Type read from the answer; the icons follow it rather than AppState.appType.
         */
        private String trafficType;

        @Override
        protected Object doInBackground( Object[] params) {
            return parseTrafficData((String[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            onTrafficParsed( (GeoJsonLayer) o );
        }

        protected GeoJsonLayer parseTrafficData(String... params) {
            JSONObject jobj;
            ArrayList<com.dorvetec.ohbike.model.AppState> states = new ArrayList<>();
            try {

                jobj = new JSONObject( params[0] );
                trafficType = jobj.getString("trafficType");

                JSONArray jsonArray = jobj.getJSONArray("data");

                int bikeListLen = jsonArray.length();
                for (int i = 0; i < bikeListLen; ++i) {

                    com.dorvetec.ohbike.model.AppState info = new com.dorvetec.ohbike.model.AppState();

                    JSONObject jsonObj = jsonArray.getJSONObject(i);

                    info.isBook = jsonObj.getInt("isbook");

                    double lat = jsonObj.getDouble("latitude");
                    double lon = jsonObj.getDouble("longitude");
                    info.location = new GeoPoint(lat, lon);

                    info.outside = jsonObj.getInt("outside");
                    info.discount = jsonObj.getDouble("discount");

                    // 重要加以区分是车辆还是车位
                    jsonObj.put("isBackRack", false);

                    // 加入组码，如果非零说明是专有
                    if (jsonObj.has("group_id")) {
                        info.groupId = jsonObj.getInt("group_id");
                    }

                    // bikeInfo keeps the whole item as JSON text, including the added isBackRack
                    // flag.
                    info.bikeInfo = jsonObj.toString();

                    states.add(info);

                }


            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
            JSONObject data = buildGeoJson(states);
            // The layer is built off the UI thread and only added to the map later, by
            // setBikeCluster.
            GeoJsonLayer layer = new GeoJsonLayer( googleMap, data);
            for ( GeoJsonFeature feature : layer.getFeatures()) {
                GeoJsonPointStyle marker = new GeoJsonPointStyle();

                // Icon rules per type, all at bikeIconScale, with a non-zero groupId giving the
                // private icon first. bikeCycle: a negative discount gives the geofence-out icon.
                // motorCycle: isbook 1 gives the booking icon, and a discount other than 0 and 1
                // gives the outside icon. ekickscooter and ebike use the discount rule only.
                // Example: an ebike with discount 0.5 gets ebike_icon_out, and with 1.0 it gets
                // ebike_icon.
                switch (trafficType) {

                    case "bikeCycle":

                        int groupId = 0;
                        if (feature.getProperty( "groupId" ) != null) {
                            groupId = Integer.parseInt( feature.getProperty( "groupId" ) );
                        }
                        if (groupId != 0) {
                            marker = buildBikeMarker( feature, R.drawable.private_scheme_bike_icon, bikeIconScale );
                        }
                        else {
                            if (0.0 > Double.parseDouble( feature.getProperty( "discount" ) )) {
                                marker = buildBikeMarker( feature, R.drawable.bike_marker_geofence_out, bikeIconScale );
                            }
                            else {
                                marker = buildBikeMarker( feature, R.drawable.icon_marka, bikeIconScale );

                            }
                        }
                        break;

                    case "motorCycle":

                        double discount = Double.parseDouble( feature.getProperty( "discount" ) );

                        int isBook = 0;
                        if (!feature.getProperty( "isbook" ).isEmpty()) {
                            isBook = Integer.parseInt( feature.getProperty( "isbook" ) );
                        }


                        int motorGroupId = 0;
                        if (feature.getProperty( "groupId" ) != null) {
                            motorGroupId = Integer.parseInt( feature.getProperty( "groupId" ) );
                        }
                        if (motorGroupId != 0) {
                            marker = buildBikeMarker( feature, R.drawable.private_scheme_bike_icon, bikeIconScale );
                        }
                        else {
                            if (isBook == 1) {
                                marker = buildBikeMarker( feature, R.drawable.scooter_book_icon, bikeIconScale );
                            }
                            else {
                                if (discount != 0 && discount != 1.0) {
                                    marker = buildBikeMarker( feature, R.drawable.scooter_icon_outside, bikeIconScale );

                                }
                                else {
                                    marker = buildBikeMarker( feature, R.drawable.scooter_icon, bikeIconScale );
                                }
                            }
                        }
                        break;

                    case "ekickscooter": {
                        double kickScooterDiscount = Double.parseDouble( feature.getProperty( "discount" ) );

                        int kickScooterIsBook = 0;
                        if (!feature.getProperty( "isbook" ).isEmpty()) {
                            kickScooterIsBook = Integer.parseInt( feature.getProperty( "isbook" ) );
                        }
                        int kickScooterGroupId = 0;
                        if (feature.getProperty( "groupId" ) != null) {
                            kickScooterGroupId = Integer.parseInt( feature.getProperty( "groupId" ) );
                        }
                        if (kickScooterGroupId != 0) {
                            marker = buildBikeMarker( feature, R.drawable.private_scheme_bike_icon, bikeIconScale );
                        }
                        else {
                            if (kickScooterDiscount != 0 && kickScooterDiscount != 1.0) {
                                marker = buildBikeMarker( feature, R.drawable.kick_scooter_out, bikeIconScale);

                            }
                            else {
                                marker = buildBikeMarker( feature, R.drawable.kick_scooter_icon, bikeIconScale );
                            }
                        }
                    }
                    break;
                    case "ebike":

                        double ebikeDiscount = Double.parseDouble( feature.getProperty( "discount" ) );

                        int ebikeGroupId = 0;
                        if (feature.getProperty( "groupId" ) != null) {
                            ebikeGroupId = Integer.parseInt( feature.getProperty( "groupId" ) );
                        }
                        if (ebikeGroupId != 0) {
                            marker = buildBikeMarker( feature, R.drawable.private_scheme_bike_icon, bikeIconScale );
                        }
                        else {
                            if (ebikeDiscount != 0 && ebikeDiscount != 1.0) {
                                marker = buildBikeMarker( feature, R.drawable.ebike_icon_out, bikeIconScale );

                            }
                            else {
                                marker = buildBikeMarker( feature, R.drawable.ebike_icon, bikeIconScale );
                            }
                        }
                        break;


                    // Unknown types keep a default point style.
                    default:
                        // Do nothing
                        break;
                }

                feature.setPointStyle( marker );
            }
            return layer;
        }

        protected void onTrafficParsed(GeoJsonLayer layer) {
            setBikeCluster( layer );
        }

    }

    /**
     * Parses a rack array into a styled GeoJSON layer in the background and hands it to
     * onParkingLoaded. It also refills parkingPoints for the circles, and sets backRackLoaded
     * according to whether any racks came.
     */
    public class ParkingLoadTask  extends AsyncTask {

        /**
         * Racks parsed by this task; the list is cleared before each parse.
         */
        ArrayList<com.dorvetec.ohbike.model.AppState> pendingRacks = new ArrayList<>();
        private String key;
        @Override
        protected Object doInBackground( Object[] params) {
            return parseParkingData((JSONArray[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            onParkingParsed( (GeoJsonLayer) o );
        }

        protected GeoJsonLayer parseParkingData(JSONArray... params) {
            JSONArray jsonArray = params[0];

            try {

                // The key comes from the one-element array built in loadRacksAsync.
                key = params[1].getJSONObject( 0 ).getString( "key" );
                int len = jsonArray.length();

                // Set from the background thread: true when the array holds any racks.
                if (len > 0) {
                    com.dorvetec.ohbike.model.AppState.backRackLoaded = true;
                }
                else {
                    com.dorvetec.ohbike.model.AppState.backRackLoaded = false;
                }
                pendingRacks.clear();
                parkingPoints.clear();
                for (int i = 0 ; i < len; i++) {
                    com.dorvetec.ohbike.model.AppState rack = new com.dorvetec.ohbike.model.AppState();
                    JSONObject json = jsonArray.getJSONObject( i );
                    double lat = json.getDouble( "latitude" );
                    double lng = json.getDouble( "longitude" );

                    if (json.has( "group_id" )) {
                        rack.groupId = json.getInt( "group_id" );
                    }

                    rack.location = new GeoPoint( lat, lng);
                    if (json.has( "discount" )) {
                        rack.discount = json.getDouble( "discount" );
                    }

                    rack.hasOutside = false;

                    // A type equal to noParkingType is marked isNoParking in the rack's JSON, so a
                    // tap on it opens nothing. Any other type whose icon_type differs from
                    // parkingSpotType becomes chainParkingType.
                    if (json.has( "type" )) {
                        rack.parkingType = json.getInt( "type" );
                        if (rack.parkingType == com.dorvetec.ohbike.model.AppState.noParkingType) {
                            json.put("isNoParking", true );
                        }
                        else {
                            if (json.has("icon_type")) {
                                if (json.getInt( "icon_type" ) != com.dorvetec.ohbike.model.AppState.parkingSpotType) {
                                    rack.parkingType = com.dorvetec.ohbike.model.AppState.chainParkingType;
                                }
                            }
                        }
                    }


                    // 重要加以区分是车辆还是车位
                    json.put( "isBackRack", true );

                    // bikeInfo keeps the rack JSON with isBackRack true; vehicles store false, and
                    // this flag tells the two apart in the stored info.
                    rack.bikeInfo = json.toString();

                    pendingRacks.add(rack);
                    // parkingPoints is cleared and refilled in the same order as the racks.
                    parkingPoints.add( new LatLng(lat, lng));
                }

            } catch (Exception exc) {
                exc.printStackTrace();
            }

            JSONObject data = buildGeoJson(pendingRacks);
            GeoJsonLayer layer = new GeoJsonLayer( googleMap, data);
            // Styles each feature. Parking spots whose discount is within ±1e-6 of 0 get the
            // wheelchair icon or buildParkingMarker, centred on the point; other spots get the
            // reward icon at 0.6. No-parking racks use 0.4 and chain parking 0.8. A type matching
            // none keeps the default style. Example: discount 0.5 on a parking spot gives
            // cycleparking_reward.
            for ( GeoJsonFeature feature : layer.getFeatures()) {
                GeoJsonPointStyle bikeMarker = null;
                double discount = Double.valueOf(feature.getProperty("discount"));
                int parkingType = Integer.valueOf(feature.getProperty("parkingType"));
                if (parkingType == com.dorvetec.ohbike.model.AppState.parkingSpotType) {
                    if(discount > -1.0E-6f && discount < 1.0E-6f ) {
                        if( com.dorvetec.ohbike.model.AppState.appType.equals("wheelchair")) {
                            bikeMarker = buildBikeMarker( feature, R.drawable.wheelchair, 0.4f );
                        }
                        else {
                            bikeMarker = buildParkingMarker( feature );
                        }

                        // Anchors the icon at its centre rather than its bottom middle.
                        bikeMarker.setAnchor( 0.5f, 0.5f );


                    }
                    else {
                        bikeMarker = buildBikeMarker(feature, R.drawable.cycleparking_reward, 0.6f );
                    }
                }
                else if (parkingType == com.dorvetec.ohbike.model.AppState.noParkingType) {
                    bikeMarker = buildBikeMarker( feature, R.drawable.img_no_parking , 0.4f);
                }
                else if (parkingType == com.dorvetec.ohbike.model.AppState.chainParkingType) {
                    bikeMarker = buildBikeMarker( feature, R.drawable.img_chain_parking, 0.8f );
                }

                if (bikeMarker != null) {
                    bikeMarker.setAlpha(markerAlpha);
                    feature.setPointStyle(bikeMarker);
                }
            }
            return layer;
        }

        protected void onParkingParsed( GeoJsonLayer layer) {
            onParkingLoaded( layer, key, R.drawable.cycleparking_good );
        }

    }



    /**
     * Asks the page for the geofence of the app type: motor, kick scooter, ebike, or the plain one
     * for any other type. When called from requestLocation it runs on a background thread.
     */
    public void showBikeTypeHint() {

        if (com.dorvetec.ohbike.model.AppState.appType.equals("motorCycle")) {
            mapWebView.requestMotorGeofence();
        }
        else if (com.dorvetec.ohbike.model.AppState.appType.equals("ekickscooter")) {
            mapWebView.requestKickScooterGeofence();
        }
        else if (com.dorvetec.ohbike.model.AppState.appType.equals("ebike")) {
            mapWebView.requestEBikeGeofence();
        }
        else {
            mapWebView.requestGeofence();
        }
    }



    /**
     * Receives updates from the providers registered in requestLocation; each reading replaces
     * whatever any earlier source set.
     */
    private LocationListener locationListener = new LocationListener()
    {

        @Override
        public void onLocationChanged( Location location )
        {
            currentLocation = new GeoPoint(location.getLatitude(), location.getLongitude() );

            // For one branded name, a custom location marker follows the position, and its options
            // are kept so that clearMap can add it back.
            if (com.dorvetec.ohbike.model.AppState2.appInfo.appName.toLowerCase().contains("indigo")) {
                LatLng latLng = new LatLng( location.getLatitude(), location.getLongitude());
                locationMarkerOptions = new MarkerOptions().position( latLng );

                if( locationMarker!=null) {
                    locationMarker.setPosition( latLng );
                }
                else {
                    locationMarker = googleMap.addMarker( locationMarkerOptions );
                    locationMarker.setIcon( getScaledBitmapDescriptor( R.drawable.mylocation_icon, 0.4f ) );
                }
            }

            ((WXEntryActivity) mContext).getMapmanager().currentLocation = BikeMapManager.this.currentLocation;
            myLatLng = new LatLng( location.getLatitude(), location.getLongitude() );

            // Only the first update logs a first-location event with the coordinates and moves the
            // camera; later ones leave the camera alone.
            if (firstLocation) {

                HashMap<String, String> params = new HashMap<>();

                params.put( "latitude", String.valueOf( currentLocation.lat) );
                params.put( "longitude", String.valueOf( currentLocation.lng) );
                EventLogger.logEvent("flurryUserFirstLocation", params);


                firstLocation = false;

                moveCameraTo(currentLocation);
            }

            // 判断用户状态
            updateUserState();

            if( !com.dorvetec.ohbike.model.AppState.appType.equals( "motorCycle" ) || com.dorvetec.ohbike.model.AppState2.appInfo.isFeatureOn()){
                onBikeListChanged();
            }

        }

        @Override
        public void onProviderDisabled( String provider )
        {
            // Any provider being turned off marks location unavailable, even if the other one
            // still works.
            locationUnavailable = true;
        }

        @Override
        public void onProviderEnabled(String provider)
        {
            // Turning a provider on runs requestLocation again, which may move the camera, and
            // then clears the flag.
            requestLocation( false );
            locationUnavailable = false;
        }

        @Override
        public void onStatusChanged(String provider, int i, Bundle bundle)
        {

        }
    };


}
