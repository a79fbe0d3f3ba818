package com.dorvetec.ohbike.ohbikewebview;

import static com.dorvetec.ohbike.VendorServerSupport.await;
import static com.dorvetec.ohbike.VendorServerSupport.requestCount;
import static com.dorvetec.ohbike.VendorServerSupport.sign;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.dorvetec.ohbike.PageDriver;
import com.dorvetec.ohbike.VendorServerSupport;
import com.dorvetec.ohbike.dialog.ApiClient;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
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

    @Test
    public void bikeListNearThePointReachesTheMap() throws Throwable {
        PageDriver app = VendorServerSupport.startApp();
        GoogleMap map = app.activity.getMapmanager().googleMap;
        // Bikes 101 and 102 lie within 500 m of the point; 103 is far off, 201/301/401 are other types.
        sign(app, "getBikeListSignature", new JSONObject().put("t", "geonear").put("lat", 60.1700)
                .put("lng", 24.9385).put("distance", 500).put("coordType", 1)
                .put("bounds", "60.16,24.92;60.18,24.96").put("zoom", "16").put("sign", "page"));
        await("bike markers", () -> map.markers.size() == 2);
        Set<String> positions = new TreeSet<>();
        for (Marker marker : map.markers) {
            positions.add(marker.getPosition().latitude + "," + marker.getPosition().longitude);
        }
        assertEquals("[60.1702,24.939, 60.1711,24.9402]", positions.toString());
    }

    @Test
    public void failedUploadReachesItsFailureCode() throws Throwable {
        PageDriver app = VendorServerSupport.startApp();
        // No trip, so no serial number: the server refuses (400) and code 30 tells the page.
        sign(app, "uploadEndOrderImage", new JSONObject().put("t", "order_picture_upload").put("serial_no", ""));
        await("the failure on the page", () -> app.pageCall("callH5Function('uploadFailJourney'") != null);
        await("the failure in the app log", () -> appLogHas("NativeBLE.uploadEndTripPictureFailed", "uploadEndTripPictureFaild"));
    }

    @Test
    public void geofenceAnswerIsTakenOncePerRequestFlag() throws Throwable {
        PageDriver app = VendorServerSupport.startApp();
        GoogleMap map = app.activity.getMapmanager().googleMap;
        JSONObject bikeFences = new JSONObject().put("t", "fences").put("vehicle_type", "0");

        sign(app, "getGeofenceSignature", bikeFences);
        // Geofence 701 and its no-parking district: drawn, then the flag is re-armed.
        await("the geofence on the map", () -> map.polygons.size() == 2);
        assertFalse(ApiClient.isSendingFirst);

        // An answer with no fences is taken but draws nothing: the flag stays set...
        int sent = requestCount("fences");
        sign(app, "getGeofenceSignature", new JSONObject().put("t", "fences").put("vehicle_type", "9"));
        await("the empty answer", () -> ApiClient.isSendingFirst);
        assertEquals(sent + 1, requestCount("fences"));

        // ...so the next signed geofence request is not sent.
        sign(app, "getGeofenceSignature", bikeFences);
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertEquals(sent + 1, requestCount("fences"));
        assertEquals(2, map.polygons.size());
    }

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
