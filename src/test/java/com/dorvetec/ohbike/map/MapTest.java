/*
 * Robolectric tests of the map behind the web page. The app starts with a faked last-known fix and
 * a chosen set of location permissions. The GoogleMap from the map manager is then driven by
 * camera moves and listener calls, and the page's side is played by answering the newest
 * createSignature call through VendorServerSupport.sign. Results are read from the map's markers,
 * polygons and polylines and from the JavaScript calls recorded on the page. Static state in
 * AppState, AppState2, BikeMapManager and MapListenerHolder outlives a test, so settle resets it
 * both before each start and after each test. Graphics run in native mode because markers are
 * compared by the centre pixel of their icon bitmaps.
 */
package com.dorvetec.ohbike.map;

import static com.dorvetec.ohbike.VendorServerSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.util.Base64;

import com.dorvetec.bleeperbike.R;
import com.dorvetec.ohbike.PageDriver;
import com.dorvetec.ohbike.VendorServerSupport;
import com.dorvetec.ohbike.map.listener.MapListenerHolder;
import com.dorvetec.ohbike.model.AppState;
import com.dorvetec.ohbike.model.AppState2;
import com.dorvetec.ohbike.service.LocationService;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.Rule;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/** The map under the page: location, vehicle and rack layers, districts, routes, search, trip tracking. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageDriver.PageWebView.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapTest {
    @Rule
    public final TestRule endsItsApp = PageDriver.endsItsApp();

    /** Inside geofence 701, outside its no-parking district; bikes 101 and 102 close by. */
    static final double LAT = 60.1700, LNG = 24.9385;
    /**
     * Every createSignature call starts with this text, followed by the JSON params and then the
     * callback name after "','".
     */
    static final String SIGN = "callH5Function('createSignature','";
    /**
     * Static, so it keeps growing across tests; each fix advances it, making every new Location
     * later than the one before.
     */
    static long fixTime = 1_000_000;

    /**
     * Both are set by start; every helper that reads them needs start to have run first.
     */
    PageDriver app;
    GoogleMap map;

    /** The app started with a GPS fix (and the location permission when permitted), the page ready. */
    void start(boolean permitted) throws Exception {
        if (permitted) {
            start(LocationManager.GPS_PROVIDER, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        } else {
            // Without permission only the provider is passed, so granted is empty and start skips
            // its wait for locationReadyComplete.
            start(LocationManager.GPS_PROVIDER);
        }
    }

    /** The app started with the provider's last fix and the granted permissions, the page ready. */
    void start(String provider, String... granted) throws Exception {
        // Clears state left by an earlier map before this test's app is created.
        settle();
        // Permissions and the last fix are set before startApp, so the activity finds them already
        // in place when it starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(granted);
        shadowOf(lm()).setLastKnownLocation(provider, fix(LAT, LNG));
        app = VendorServerSupport.startApp();
        // googleMap is filled in asynchronously once the map is ready, hence the wait before
        // reading it.
        await("the map", () -> app.activity.getMapmanager().googleMap != null);
        map = app.activity.getMapmanager().googleMap;
        // Tells the activity the page has loaded; many page calls below only follow after this.
        app.activity.indexready();
        // With no permission granted the page never hears locationReadyComplete, so waiting for it
        // would never end.
        if (granted.length > 0) {
            await("location ready on the page", () -> app.pageCall("callH5Function('locationReadyComplete'") != null);
        }
    }

    /** The page answers the first bike list (asked for at zoom 18), then the map zooms out over the area. */
    void zoomOut() throws Throwable {
        // The first bike list is answered at zoom 18 and yields one marker. A request counts as a
        // bike request when its params start with {"lat". Zooming to 15.1 and panning 0.002
        // degrees north must raise that count, for example from 1 to 2.
        answer("getBikeListSignature");
        await("the first bike", () -> map.markers.size() == 1);
        int requests = count(SIGN + "{\"lat\"");
        map.moveCamera(CameraUpdateFactory.zoomTo(15.1f));
        map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(LAT + 0.002, LNG)));
        await("bikes asked for in the wider view", () -> count(SIGN + "{\"lat\"") > requests);
    }

    /**
     * A map from before may still have a camera fetch (LocationFetchTask) to run; then the shared state
     * goes back to how the app starts (WXEntryActivity is never destroyed here, so its map stays).
     */
    @After
    public void settle() throws InterruptedException {
        // Waits long enough for a delayed camera fetch from an earlier map to be due, then idles
        // the main looper so it runs now rather than inside the next test.
        Thread.sleep(700);
        ShadowLooper.idleMainLooper();
        // Dropping the singleton makes the next start build a fresh map manager.
        BikeMapManager.instance = null;
        MapListenerHolder.listener = null;
        AppState.appType = "bikeCycle";
        AppState.showBikes = true;
        AppState.bikeCycleRequested = AppState.motorRequested = AppState.scooterRequested = AppState.ebikeRequested = false;
        AppState.lastCyclingSwitch = "";
        AppState2.userState.currentState = AppState2.userState.previousState = AppState2.userState.newState = 0;
        // A trip test sets this to 1; resetting it keeps the next test outside a trip.
        AppState2.mapSettings.state = 0;
    }

    /**
     * Each call adds 10_000 ms. From the start value the first fix gets time 1_010_000 ms and
     * elapsed realtime 1_010_000_000_000 ns, so the wall clock and the nanosecond clock stay in
     * step.
     */
    static Location fix(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(fixTime += 10_000);
        location.setElapsedRealtimeNanos(fixTime * 1_000_000L);
        return location;
    }

    static LocationManager lm() {
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    /** A fix from the GPS, delivered as Android does. */
    static void moveTo(double lat, double lng) {
        // simulateLocation hands the fix to the registered listeners; idling the looper then runs
        // whatever they posted before the caller asserts.
        shadowOf(lm()).simulateLocation(fix(lat, lng));
        ShadowLooper.idleMainLooper();
    }

    /** The params of the page's newest createSignature call for name, waiting for it first. */
    JSONObject signatureRequest(String name) throws Exception {
        String suffix = "','" + name + "')";
        await(name, () -> last(SIGN, suffix) != null);
        String call = last(SIGN, suffix);
        return new JSONObject(call.substring(SIGN.length(), call.length() - suffix.length()));
    }

    /** The page answers the newest createSignature call for name. */
    void answer(String name) throws Throwable {
        // Passes the params of the newest request to VendorServerSupport.sign, so an older request
        // for the same name is never the one answered.
        VendorServerSupport.sign(app, name, signatureRequest(name));
    }

    /**
     * Scans from the newest call back to the oldest and returns the first call matching both ends,
     * or null if none does.
     */
    String last(String prefix, String suffix) {
        List<String> calls = app.pageCalls();
        for (int i = calls.size() - 1; i >= 0; i--) {
            if (calls.get(i).startsWith(prefix) && calls.get(i).endsWith(suffix)) return calls.get(i);
        }
        return null;
    }

    /**
     * Counts every recorded call with the prefix, old ones included, so tests compare a count
     * taken before an action with one taken after it.
     */
    int count(String prefix) {
        int n = 0;
        for (String call : app.pageCalls()) if (call.startsWith(prefix)) n++;
        return n;
    }

    /**
     * The centre pixel stands for the whole icon, so two drawables with the same centre colour
     * cannot be told apart.
     */
    static int colour(Bitmap bitmap) {
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /** "lat,lng:colour" of each marker, sorted. */
    String markers() {
        Set<String> out = new TreeSet<>();
        for (Marker marker : map.markers) {
            out.add(marker.getPosition().latitude + "," + marker.getPosition().longitude + ":" + colour(marker.getIcon().bitmap));
        }
        return out.toString();
    }

    /** markers() as expected: lat, lng, drawable, ... */
    static String expect(Object... points) {
        Set<String> out = new TreeSet<>();
        for (int i = 0; i < points.length; i += 3) {
            Bitmap icon = BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), (Integer) points[i + 2]);
            out.add(points[i] + "," + points[i + 1] + ":" + colour(icon));
        }
        return out.toString();
    }

    /**
     * Uses exact double equality, so the coordinates must match what the app parsed from the
     * answer digit for digit.
     */
    Marker markerAt(double lat, double lng) {
        for (Marker marker : map.markers) {
            if (marker.getPosition().latitude == lat && marker.getPosition().longitude == lng) return marker;
        }
        throw new AssertionError("no marker at " + lat + "," + lng);
    }

    /**
     * Plain min and max comparison, which suits views far from 180 degrees longitude as in these
     * tests; the bounds count as inside.
     */
    boolean inView(double lat, double lng) {
        LatLngBounds view = map.getProjection().getVisibleRegion().latLngBounds;
        return lat >= view.southwest.latitude && lat <= view.northeast.latitude
                && lng >= view.southwest.longitude && lng <= view.northeast.longitude;
    }

    /**
     * Splits on single quotes. In "f('a','b64')" the parts are "f(", "a", ",", "b64" and ")", so
     * index 3 is the second quoted argument.
     */
    static String base64Arg(String call, int index) {
        return new String(Base64.decode(call.split("'")[index], Base64.DEFAULT));
    }

    @Test
    public void locationReachesTheMapAndThePage() throws Throwable {
        start(true);
        await("location ready on the page", () -> app.pageCall("callH5Function('locationReadyComplete'") != null);
        assertEquals(new LatLng(LAT, LNG), map.getCameraPosition().target);

        app.call("getGpsLocation", "cb");
        // LAT 60.1700 reaches the page as "60.17" because the double is printed without trailing
        // zeros.
        assertNotNull(app.pageCall("callH5Function('getGpsLocationCallback','60.17','24.9385','cb')"));

        // relocmyposition: back on the user from far out.
        map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(60.3, 25.1)));
        map.moveCamera(CameraUpdateFactory.zoomTo(12f));
        ShadowLooper.idleMainLooper();
        app.activity.relocmyposition();
        ShadowLooper.idleMainLooper();
        assertEquals(new LatLng(LAT, LNG), map.getCameraPosition().target);
        assertEquals(18f, map.getCameraPosition().zoom, 0f);

        // Map type "1" selects satellite and "0" selects normal.
        app.call("changeMapType", "1");
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.mapType);
        app.call("changeMapType", "0");
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, map.mapType);
    }

    @Test
    public void withoutLocationPermissionTheUserIsAskedAndAGrantStartsLocating() throws Throwable {
        start(false);
        assertEquals(1008, shadowOf(app.activity).getLastRequestedPermission().requestCode);
        app.activity.relocmyposition();
        ShadowLooper.idleMainLooper();
        assertEquals(app.activity.getString(R.string.android_location_permissions),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // No fix is taken while permission is missing.
        assertNull(app.activity.getMapmanager().currentLocation);

        // The user allows what the app asked for, and nothing more.
        app.answerPermissionRequest(PackageManager.PERMISSION_GRANTED);
        await("the camera on the fix", () -> new LatLng(LAT, LNG).equals(map.getCameraPosition().target));
        await("location ready on the page", () -> app.pageCall("callH5Function('locationReadyComplete'") != null);
    }

    @Test
    public void theApproximateLocationAloneLocatesTheUser() throws Throwable {
        start(LocationManager.GPS_PROVIDER, Manifest.permission.ACCESS_COARSE_LOCATION);
        assertEquals(new LatLng(LAT, LNG), map.getCameraPosition().target);
    }

    /** Only the fused client knows where the phone is: that is the user's place, and scanning may start. */
    @Test
    public void aFixFromTheFusedClientAloneLocatesTheUser() throws Throwable {
        start(LocationManager.PASSIVE_PROVIDER, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        assertEquals(new LatLng(LAT, LNG), map.getCameraPosition().target);
        // With a fix known, the scan check lets the page open its scan view.
        app.call("needchecklocationbeforescan");
        assertNotNull(app.pageCall("callH5Function('beginShowScanPage')"));
    }

    @Test
    public void vehiclesOfEachTypeBecomeMarkersWithTheirIcons() throws Throwable {
        start(true);
        zoomOut();
        // A second bike list, requested after the wider view, replaces the first one.
        answer("getBikeListSignature"); // 8
        await("bikes", () -> map.markers.size() == 2);
        assertEquals(expect(60.1702, 24.939, R.drawable.icon_marka, 60.1711, 24.9402, R.drawable.private_scheme_bike_icon), markers());

        // Changing appType and refreshing makes the activity ask for the scooter list instead.
        AppState.appType = "motorCycle";
        app.activity.refreshbikelist();
        answer("getScooterListSignature"); // 35
        await("motor bikes", () -> map.markers.size() == 1);
        assertEquals(expect(60.169, 24.937, R.drawable.scooter_icon), markers());

        // A bike list answered after the switch to motor bikes is not drawn.
        AppState.bikeCycleRequested = true;
        answer("getBikeListSignature");
        await("the late bike list", () -> !AppState.bikeCycleRequested);
        ShadowLooper.idleMainLooper();
        assertEquals(expect(60.169, 24.937, R.drawable.scooter_icon), markers());

        AppState.appType = "ekickscooter";
        app.activity.refreshbikelist();
        answer("getKickScooterList"); // 36; 302 has a discount
        await("kick scooters", () -> map.markers.size() == 2);
        assertEquals(expect(60.1695, 24.941, R.drawable.kick_scooter_icon, 60.1725, 24.933, R.drawable.kick_scooter_out), markers());

        AppState.appType = "ebike";
        app.activity.refreshbikelist();
        answer("getEbikeList"); // 38
        await("e-bikes", () -> map.markers.size() == 1);
        assertEquals(expect(60.168, 24.9395, R.drawable.ebike_icon), markers());

        // An empty list clears the layer.
        VendorServerSupport.sign(app, "getEbikeList", new JSONObject().put("t", "geonear").put("bounds", "61.0,25.0;61.1,25.1"));
        await("no e-bikes", () -> map.markers.isEmpty());
    }

    @Test
    public void racksShowInParkingModeAndGiveWayToBikes() throws Throwable {
        start(true);
        zoomOut();
        answer("getBikeListSignature");
        await("bikes", () -> map.markers.size() == 2);

        // Parking mode clears the vehicle markers at once and asks for racks with vehicle_type
        // "0".
        app.call("showParkSpot");
        assertTrue(map.markers.isEmpty());
        JSONObject request = signatureRequest("getBikeBackRackList");
        assertEquals("0", request.getString("vehicle_type"));
        answer("getBikeBackRackList"); // 13: rack 501 has a reward (discount)
        await("racks", () -> map.markers.size() == 1);
        assertEquals(expect(60.171, 24.9414, R.drawable.cycleparking_reward), markers());

        int bikeRequests = count(SIGN + "{\"lat\"");
        // Leaving parking mode clears the racks and sends exactly one new bike request.
        app.call("showBikeSpot");
        assertTrue(map.markers.isEmpty());
        assertEquals(bikeRequests + 1, count(SIGN + "{\"lat\""));
        answer("getBikeListSignature");
        await("bikes again", () -> map.markers.size() == 2);

        // Wheelchair racks (34) in their own request.
        AppState.appType = "wheelchair";
        map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(60.1690, 24.9500)));
        ShadowLooper.idleMainLooper();
        app.call("showParkSpot");
        answer("getWheelchairList");
        await("wheelchair racks", () -> map.markers.size() == 1);
        assertEquals(expect(60.1688, 24.952, R.drawable.cycleparking_reward), markers());
    }

    @Test
    public void geofenceDrawsDistrictsAndThePageHearsWhereTheUserIs() throws Throwable {
        start(true);
        answer("getGeofenceSignature"); // 22
        // Two polygons are drawn: the operating area and its no-parking district.
        await("area and district", () -> map.polygons.size() == 2);
        // Before any move inside the district, the page has not heard this state.
        assertNull(app.pageCall("callH5Function('UserLocationState','0','1')"));

        moveTo(60.1700, 24.9520); // into the no-parking district
        // Each UserLocationState call carries the previous state and the new one, so each call's
        // first argument equals the second argument of the call before it.
        assertNotNull(app.pageCall("callH5Function('UserLocationState','0','1')"));
        moveTo(60.1900, 24.9000); // out of the area
        assertNotNull(app.pageCall("callH5Function('UserLocationState','1','2')"));
        moveTo(LAT, LNG);
        assertNotNull(app.pageCall("callH5Function('UserLocationState','2','0')"));
    }

    @Test
    public void routeToATappedBikeIsDrawnAndTheCameraFitsIt() throws Throwable {
        start(true);
        zoomOut();
        answer("getBikeListSignature");
        await("bikes", () -> map.markers.size() == 2);

        // The tap goes through the listener the app registered, just as a real marker click would.
        map.onMarkerClickListener.onMarkerClick(markerAt(60.1702, 24.939));
        ShadowLooper.idleMainLooper();
        assertNotNull(app.pageCall("callH5Function('bikeInfoFadeIn')"));
        JSONObject route = signatureRequest("createGoogleRouteSigntrue");
        // The route runs from the user's fix to the tapped marker, both printed as lat,lng.
        assertEquals("60.17,24.9385", route.getString("from"));
        assertEquals("60.1702,24.939", route.getString("to"));

        answer("createGoogleRouteSigntrue"); // 12
        await("the route", () -> map.polylines.size() == 1);
        List<LatLng> points = map.polylines.get(0).getPoints();
        assertEquals(new LatLng(LAT, LNG), points.get(0));
        assertEquals(new LatLng(60.1702, 24.939), points.get(points.size() - 1));
        ShadowLooper.idleMainLooper();
        LatLng centre = map.getCameraPosition().target;
        // The camera fits the route, so its centre is the midpoint: (60.17 + 60.1702) / 2 =
        // 60.1701 and (24.9385 + 24.939) / 2 = 24.93875.
        assertEquals(60.1701, centre.latitude, 1e-4);
        assertEquals(24.93875, centre.longitude, 1e-4);
        // The showIdPanel call carries base64 JSON as its second quoted argument, and that JSON
        // must include a distance.
        String panel = base64Arg(last("callH5Function('showIdPanel'", ")"), 3);
        assertTrue(panel, new JSONObject(panel).has("distance"));
    }

    /** A kick scooter in view is tapped and its route answered. */
    void tapAScooter() throws Throwable {
        // Zooms out first so both kick scooters fall in the fetched view.
        map.moveCamera(CameraUpdateFactory.zoomTo(15.1f));
        AppState.appType = "ekickscooter";
        app.activity.refreshbikelist();
        answer("getKickScooterList");
        await("kick scooters", () -> map.markers.size() == 2);

        map.onMarkerClickListener.onMarkerClick(markerAt(60.1695, 24.941));
        ShadowLooper.idleMainLooper();
        answer("createGoogleRouteSigntrue"); // 12: the distance goes to the page's vehicle panel
        // The listener is set once the route details have been handled, which marks the end of the
        // tap.
        await("route details", () -> MapListenerHolder.listener != null);
    }

    @Test
    public void panelHeightPointsDrawTheSelectedScootersWay() throws Throwable {
        start(true);
        moveTo(LAT, LNG); // the first fix from the GPS centres the map again
        tapAScooter();
        // The route answer only feeds the panel with its duration; nothing is drawn yet.
        assertTrue(base64Arg(last("callH5Function('getMotorInformation'", ")"), 3).contains("\"duration\""));
        assertTrue(map.polylines.isEmpty());

        // The page's panel heights and way: the route (from the user to the scooter) is drawn and fitted.
        JSONArray way = new JSONArray()
                .put(new JSONObject().put("latitude", 60.1695).put("longitude", 24.941))
                .put(new JSONObject().put("latitude", 60.1698).put("longitude", 24.940));
        // The way the page sends starts at the scooter. The drawn line must still run from the
        // user's fix to the scooter.
        app.call("setPanelHeight", "200", way.toString(), 300);
        await("the way", () -> map.polylines.size() == 1);
        List<LatLng> points = map.polylines.get(0).getPoints();
        assertEquals(new LatLng(LAT, LNG), points.get(0));
        assertEquals(new LatLng(60.1695, 24.941), points.get(points.size() - 1));
        ShadowLooper.idleMainLooper();
        assertTrue(inView(LAT, LNG) && inView(60.1695, 24.941));
    }

    /** Before the GPS has sent an update, a way drawn after the route was dropped ends at the last known fix. */
    @Test
    public void aWayDrawnBeforeTheFirstGpsUpdateEndsAtTheLastFix() throws Throwable {
        start(true);
        tapAScooter();
        // A tap on the bare map drops the route and its line.
        map.onMapClickListener.onMapClick(new LatLng(LAT, LNG)); // the route goes
        ShadowLooper.idleMainLooper();
        app.call("setPanelHeight", "200", new JSONArray().put(new JSONObject().put("latitude", 60.1698).put("longitude", 24.940)).toString(), 300);
        await("the way", () -> map.polylines.size() == 1);
        List<LatLng> points = map.polylines.get(0).getPoints();
        // No GPS update has arrived yet, so the last known fix from start is where the line ends.
        assertEquals(new LatLng(LAT, LNG), points.get(points.size() - 1));
    }

    @Test
    public void placeSearchAnswersThePageAndThePickedPlaceMovesTheMap() throws Throwable {
        start(true);
        app.activity.locationsearchwithword("mannerheimintie");
        await("results", () -> app.pageCall("setlocationsearchresult(") != null);
        // The results are a JSON array passed as the first quoted argument of
        // setlocationsearchresult.
        JSONObject found = new JSONArray(app.pageCall("setlocationsearchresult(").split("'")[1]).getJSONObject(0);
        assertEquals("Mannerheimintie 1", found.getString("title"));

        // Picking a place sends back its location field, and the camera must centre on it at zoom
        // 18.
        app.activity.setsearchlocationfinaldata(found.getString("location"));
        await("the camera on the place", () -> new LatLng(60.1685, 24.9402).equals(map.getCameraPosition().target));
        assertEquals(18f, map.getCameraPosition().zoom, 0f);
    }

    @Test
    public void aTripTracksLocationInTheServiceUntilItEnds() throws Throwable {
        start(true);
        Application application = RuntimeEnvironment.getApplication();
        while (shadowOf(application).getNextStartedService() != null) ;
        app.call("setOrderId", "O1");
        // The order id is stored in the same user-info preference file the login code uses.
        assertEquals("O1", app.activity.getSharedPreferences(app.activity.getString(R.string.key_ohbike_user_info),
                Context.MODE_PRIVATE).getString("orderId", ""));

        app.call("setOrderStatus", 1);
        assertEquals(LocationService.class.getName(), shadowOf(application).getNextStartedService().getComponent().getClassName());
        // During a trip the map removes its own location listeners.
        assertTrue(shadowOf(lm()).getLocationUpdateListeners().isEmpty()); // the map's own updates stop

        // Creates the service by hand because its start is only recorded. After create, a fix
        // delivered through moveTo reaches the map's currentLocation.
        Robolectric.buildService(LocationService.class).create();
        moveTo(60.1710, 24.9400);
        assertEquals(60.1710, app.activity.getMapmanager().currentLocation.lat, 0);

        // Status 0 ends the trip and stops the service.
        app.call("setOrderStatus", 0);
        assertEquals(LocationService.class.getName(), shadowOf(application).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void cyclingSwitchAsksForTheCurrentTypesGeofenceOutsideATrip() throws Throwable {
        start(true);
        // Waits until the geofence request made after indexready exists before switching types.
        signatureRequest("getGeofenceSignature"); // asked for once the page is ready
        AppState.appType = "motorCycle";
        app.call("cyclingSwitch", "1");
        answer("getMotorGeofenceSignature"); // 39
        await("the motor area", () -> map.polygons.size() == 1);

        // The pauses leave room for any delayed request to appear. Only the earlier motor request
        // may carry vehicle_type 1, so the switch during the trip must send nothing.
        AppState2.mapSettings.state = 1; // a trip: the switch is left alone
        Thread.sleep(350);
        app.call("cyclingSwitch", "0");
        Thread.sleep(300);
        assertEquals(1, count(SIGN + "{\"vehicle_type\":1"));
    }

    @Test
    public void onlyTheNewestCameraStopRefreshesTheBikes() throws Throwable {
        start(true);
        zoomOut();
        answer("getBikeListSignature");
        await("bikes", () -> map.markers.size() == 2);
        int requests = count(SIGN + "{\"lat\"");

        // Two stops within the settle time: the first fetch is cancelled.
        map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(60.1750, 24.9385)));
        ShadowLooper.idleMainLooper();
        map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(60.1800, 24.9385)));
        ShadowLooper.idleMainLooper();
        await("the refresh", () -> count(SIGN + "{\"lat\"") > requests);
        // Waits out the delay again, so a first fetch that was not cancelled would have shown up
        // in the count.
        Thread.sleep(700);
        assertEquals(requests + 1, count(SIGN + "{\"lat\""));
        // The single new request carries the second stop's latitude, 60.18.
        assertEquals(60.18, signatureRequest("getBikeListSignature").getDouble("lat"), 0);
    }
}
