/*
 * Drives the page's request signing end to end: each test calls sign with a name and params, then
 * polls with await until the effect shows on the map, in the server's request log, in a page call
 * or in the app log. Each test starts its own app with VendorServerSupport.startApp, but server
 * requests, request counts and ApiClient.geofenceAnswered are static and shared, so tests compare
 * counts taken before and after rather than absolute values. probes turns the server's request
 * list into probe name → "method path", so one test can send many signed names and check where
 * each landed. appLogHas reads the app log back from the server's logger list.
 */
package com.dorvetec.ohbike.ohbikewebview;

import static com.dorvetec.ohbike.VendorServerSupport.await;
import static com.dorvetec.ohbike.VendorServerSupport.requestCount;
import static com.dorvetec.ohbike.VendorServerSupport.sign;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dorvetec.ohbike.PageDriver;
import com.dorvetec.ohbike.VendorServerSupport;
import com.dorvetec.ohbike.dialog.ApiClient;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.Rule;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.Set;
import java.util.TreeSet;

/** Signed server requests: the page signs, WebBridge hands the params to ApiClient, the answer reaches WX. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageDriver.PageWebView.class)
public class SignedRequestTest {
    /**
     * Applied by JUnit around each test method in this class.
     */
    @Rule
    public final TestRule endsItsApp = PageDriver.endsItsApp();


    @Test
    public void bikeListNearThePointReachesTheMap() throws Throwable {
        PageDriver app = VendorServerSupport.startApp();
        // The map's markers list is read directly here and later polled by await.
        GoogleMap map = app.activity.getMapmanager().googleMap;
        // Bikes 101 and 102 lie within 500 m of the point; 103 is far off, 201/301/401 are other types.
        sign(app, "getBikeListSignature", new JSONObject().put("t", "geonear").put("lat", 60.1700)
                .put("lng", 24.9385).put("distance", 500).put("coordType", 1)
                .put("bounds", "60.16,24.92;60.18,24.96").put("zoom", "16").put("sign", "page"));
        // Exactly two markers are expected: only bikes inside the 500 m radius are drawn, so a
        // third marker would mean the filter leaked.
        await("bike markers", () -> map.markers.size() == 2);
        // A TreeSet sorts the "lat,lng" strings, so the assertion does not depend on the order the
        // markers were added.
        Set<String> positions = new TreeSet<>();
        for (Marker marker : map.markers) {
            // Doubles are concatenated with Double.toString, which drops trailing zeros, so a
            // longitude of 24.9390 appears as 24.939 in the expected string.
            positions.add(marker.getPosition().latitude + "," + marker.getPosition().longitude);
        }
        assertEquals("[60.1702,24.939, 60.1711,24.9402]", positions.toString());
    }

    @Test
    public void eachSignedNameReachesItsEndpoint() throws Throwable {
        PageDriver app = VendorServerSupport.startApp();
        // Each row holds the signed name, its params as "&"-separated key=value pairs, and the
        // expected lower-case HTTP method plus the path from "/api/" on.
        String[][] expected = {
                {"getTransactionIDSignature", "t=charge_sca&amount=5.0&type=normal&channel=ccavenue", "post /api/data"},
                {"getPaymentConfigSignature", "t=config_by_field&p=ccavenue_sdk_cfg", "post /api/throw"},
                {"getHyperPayPaymentConfigSignature", "t=charge_sca&amount=5&channel=hyperpay&type=normal", "post /api/data"},
                {"sendPaymentResultBackToServer", "t=hyperpay_payment_revice&id=checkout-SN1&is_sdk=1", "post /api/data"},
                {"recharge", "t=charge&channel=card&amount=5&type=normal", "post /api/data"},
                {"getBikeListSignature", "t=geonear&lat=60.17&lng=24.94", "post /api/super"},
                {"getScooterListSignature", "t=geonear&bounds=60.16,24.92;60.18,24.96", "post /api/native"},
                {"getKickScooterList", "t=geonear&bounds=60.16,24.92;60.18,24.96", "post /api/public"},
                {"getEbikeList", "t=geonear&bounds=60.16,24.92;60.18,24.96", "post /api/return"},
                {"getGeofenceSignature", "t=fences&vehicle_type=0", "post /api/post"},
                {"getMotorGeofenceSignature", "t=fences&vehicle_type=1", "post /api/post"},
                {"getKickScooterGeofenceSignature", "t=fences&vehicle_type=2", "post /api/post"},
                {"getEBikeGeofenceSignature", "t=fences&vehicle_type=3", "post /api/post"},
                {"uploadEndOrderImage", "t=order_picture_upload&serial_no=O1", "post /api/picture"},
                {"uploadMotorEndOrderImage", "t=order_picture_upload&serial_no=O1&vehicle_type=1", "post /api/picture"},
                {"getBikeBackRackList", "t=racklist&vehicle_type=0&bounds=60.16,24.92;60.18,24.96", "post /api/super"},
                {"getEBikeBackRackList", "t=racklist&vehicle_type=3&bounds=60.16,24.92;60.18,24.96", "post /api/super"},
                {"getMotorBikeBackRackList", "t=racklist&vehicle_type=1&bounds=60.16,24.92;60.18,24.96", "post /api/super"},
                {"getVptBikeBackRackList", "t=station_list&vehicle_type=2&bounds=60.16,24.92;60.18,24.96", "post /api/super"},
                {"getWheelchairList", "t=wheelchair_racklist&bounds=60.16,24.92;60.18,24.96", "post /api/super"},
                {"getUserRegion", "t=get_account_client_and_region", "post /api/order"},
                {"getAppUpdateInfo", "t=version_check&platform=Android&app_version=9.9.9", "get /api/order"},
                {"uploadLogSignature", "t=admin_oplog_needlogin&label=BlueTooth&remark=-1", "post /api/default"},
                {"createMapquestPoiSigntrue", "t=map.search&q=library", "post /api/post"},
                {"createMapquestRouteSigntrue", "t=map.route&map=mapquest&from=60.17,24.94&to=60.173,24.938", "post /api/post"},
                {"createGoogleRouteSigntrue", "t=map.route&map=googlemaps&from=60.17,24.94&to=60.173,24.938", "post /api/post"},
        };
        for (String[] row : expected) {
            // The row's own name goes in as "probe", which the server keeps in its params and
            // probes() uses to match a request back to its row.
            JSONObject params = new JSONObject().put("probe", row[0]);
            // Each pair is split on "=" and keeps only the first two pieces, and every value is
            // stored as a string: "amount=5.0" becomes "5.0", and bounds with "," and ";" stay
            // intact.
            for (String pair : row[1].split("&")) params.put(pair.split("=")[0], pair.split("=")[1]);
            sign(app, row[0], params);
        }
        // probes() is keyed by name, so its length reaches 26, one per row, only once every
        // distinct name has reached the server.
        await("every request", () -> probes().length() == expected.length);
        JSONObject got = probes();
        // The row name is the assertion message, so a failure shows which signed name went to the
        // wrong endpoint.
        for (String[] row : expected) assertEquals(row[0], row[2], got.optString(row[0]));
        // The place search answer (25) reaches the page.
        await("search results", () -> app.pageCall("setlocationsearchresult(") != null);
        // Only the title inside the JSON passed to setlocationsearchresult is checked, not the
        // whole result.
        assertTrue(app.pageCall("setlocationsearchresult(").contains("\"title\":\"City Library\""));
    }

    /** probe name -> "method path" of the requests the server got for it. */
    private static JSONObject probes() {
        try {
            JSONArray all = VendorServerSupport.requests();
            JSONObject out = new JSONObject();
            for (int i = 0; i < all.length(); i++) {
                JSONObject request = all.getJSONObject(i);
                // optString returns "" when a request has no probe param, so requests the app
                // makes on its own are skipped.
                String probe = request.getJSONObject("params").optString("probe");
                String url = request.getString("url");
                // The URL is cut at "/api/" so the host is dropped: a POST to ".../api/data"
                // becomes "post /api/data"; if a name reaches the server twice, the later request
                // overwrites the earlier one.
                if (!probe.isEmpty()) out.put(probe, request.getString("method").toLowerCase() + " " + url.substring(url.indexOf("/api/")));
            }
            return out;
        } catch (Exception e) {
            // Wraps checked JSON errors, and the exception substring throws when a URL has no
            // "/api/", so probes() can be called from await's lambda.
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void failedUploadReachesItsFailureCode() throws Throwable {
        PageDriver app = VendorServerSupport.startApp();
        // No trip, so no serial number: the server refuses (400) and code 30 tells the page.
        sign(app, "uploadEndOrderImage", new JSONObject().put("t", "order_picture_upload").put("serial_no", ""));
        await("the failure on the page", () -> app.pageCall("callH5Function('uploadFailJourney'") != null);
        // Both the label and a substring of the content must match in the same log entry.
        await("the failure in the app log", () -> appLogHas("NativeBLE.uploadEndTripPictureFailed", "uploadEndTripPictureFaild"));
    }

    @Test
    public void geofenceAnswerIsTakenOncePerRequestFlag() throws Throwable {
        PageDriver app = VendorServerSupport.startApp();
        GoogleMap map = app.activity.getMapmanager().googleMap;
        // Kept for reuse, so the third request below is identical to the first.
        JSONObject bikeFences = new JSONObject().put("t", "fences").put("vehicle_type", "0");

        sign(app, "getGeofenceSignature", bikeFences);
        // Geofence 701 and its no-parking district: drawn, then the flag is re-armed.
        await("the geofence on the map", () -> map.polygons.size() == 2);
        // After a drawn answer the flag reads false again, so another request may go out.
        assertFalse(ApiClient.geofenceAnswered);

        // An answer with no fences is taken but draws nothing: the flag stays set...
        int sent = requestCount("fences");
        sign(app, "getGeofenceSignature", new JSONObject().put("t", "fences").put("vehicle_type", "9"));
        await("the empty answer", () -> ApiClient.geofenceAnswered);
        // Exactly one more fences request reached the server for the vehicle_type 9 request.
        assertEquals(sent + 1, requestCount("fences"));

        // ...so the next signed geofence request is not sent.
        sign(app, "getGeofenceSignature", bikeFences);
        // A fixed real-time pause and one main-looper idle give a request the chance to go out;
        // this only shows none was sent in that window.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertEquals(sent + 1, requestCount("fences"));
        // Still two polygons: the blocked request drew nothing new and removed nothing.
        assertEquals(2, map.polygons.size());
    }

    /**
     * Fetches the app log list from the server over GET and returns true at the first entry whose
     * label equals label and whose content contains text; an empty list gives false.
     */
    static boolean appLogHas(String label, String text) {
        try {
            JSONArray logs = new JSONArray(VendorServerSupport.get("https://app-log.vendor.example/logger/list"));
            for (int i = 0; i < logs.length(); i++) {
                JSONObject log = logs.getJSONObject(i);
                if (label.equals(log.optString("label")) && log.optString("content").contains(text)) return true;
            }
            return false;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
