/*
 * Tests that the app's logging entry points reach their destinations. The page's pushFlurryPoint
 * reaches the Flurry SDK, whose logEvent is replaced by the Analytics shadow; the flurry package
 * is instrumented so that shadow applies. logToSystem and the Bluetooth log reach the log server,
 * whose entry list the tests fetch and search. The Bluetooth upload first asks the page for a
 * signature, and the test answers that request with sign before the upload can appear.
 */
package com.dorvetec.ohbike.ohbikewebview;

import static com.dorvetec.ohbike.VendorServerSupport.await;
import static com.dorvetec.ohbike.VendorServerSupport.sign;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.dorvetec.ohbike.PageDriver;
import com.dorvetec.ohbike.VendorServerSupport;
import com.dorvetec.ohbike.model.GeoPoint;
import com.dorvetec.ohbike.util.LogUtil;

import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryEventRecordStatus;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.Rule;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** Logs: the page's logToSystem and the BLE log reach the vendor's log servers. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PageDriver.PageWebView.class, LogUploadTest.Analytics.class}, instrumentedPackages = "com.flurry.android")
public class LogUploadTest {
    @Rule
    public final TestRule endsItsApp = PageDriver.endsItsApp();


    /** Records what reaches the analytics SDK (it sends nothing here: no key). */
    @Implements(FlurryAgent.class)
    public static class Analytics {
        /**
         * Static and shared by all tests, so a test clears it after startApp to ignore events from
         * startup.
         */
        static final List<String> events = new ArrayList<>();

        @Implementation
        protected static FlurryEventRecordStatus logEvent(String name, Map<String, String> params) {
            // The TreeMap sorts the params by key, so the text is stable: {count=2, from=map}.
            events.add(name + " " + new TreeMap<>(params));
            return FlurryEventRecordStatus.kFlurryEventRecorded;
        }
    }

    @Test
    public void pushFlurryPointLogsThePageEvent() throws Throwable {
        PageDriver app = VendorServerSupport.startApp();
        Analytics.events.clear();
        // The event params arrive base64-encoded as JSON; the number 2 shows up as "2" in the
        // params.
        app.call("pushFlurryPoint", "scanBike", PageDriver.base64("{\"from\":\"map\",\"count\":2}"));
        assertEquals("[scanBike {count=2, from=map}]", Analytics.events.toString());
    }

    private static JSONObject log(String key, String value) throws Exception {
        // Fetches the whole list on every call and returns the first entry whose field equals the
        // value, or null when none does.
        JSONArray logs = new JSONArray(VendorServerSupport.get("https://app-log.vendor.example/logger/list"));
        for (int i = 0; i < logs.length(); i++) {
            // optString gives "" for a missing field, so entries without the key never match a
            // non-empty value.
            if (value.equals(logs.getJSONObject(i).optString(key))) return logs.getJSONObject(i);
        }
        return null;
    }

    // Wraps checked exceptions so the lookup can run inside the lambda passed to await.
    private static JSONObject logSafe(String key, String value) {
        try {
            return log(key, value);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void logToSystemPostsTheLogWithTheUserLocation() throws Throwable {
        PageDriver app = VendorServerSupport.startApp();
        // Sets a known position so the log's latitude and longitude can be checked exactly.
        app.activity.getMapmanager().currentLocation = new GeoPoint(60.1701, 24.9402);
        app.call("logToSystem", "PageTest.logLabel", PageDriver.base64("{\"des\":\"from the page\",\"n\":3}"));
        await("the log", () -> logSafe("label", "PageTest.logLabel") != null);
        JSONObject log = log("label", "PageTest.logLabel");
        // The number 3 in the page's JSON is uploaded as the string "3".
        assertEquals("60.1701,24.9402 {\"des\":\"from the page\",\"n\":\"3\"}",
                log.getString("latitude") + "," + log.getString("longitude") + " " + log.getString("content"));
    }

    @Test
    public void bluetoothLogWithAResultIsSignedAndUploaded() throws Throwable {
        PageDriver app = VendorServerSupport.startApp();
        // Resetting the buffer to null makes appendLog start a new one, so remark holds only this
        // entry and can serve as the lookup key.
        LogUtil.logBuffer = null;
        LogUtil.appendLog(10035);
        String remark = LogUtil.logBuffer.toString();
        app.activity.getWebDelegate().uploadBluetoothLog();

        String call = app.pageCall("callH5Function('createSignature','");
        assertNotNull(call);
        // The params sit between the first "','" and the uploadLogSignature suffix.
        String params = call.substring(call.indexOf("','") + 3, call.lastIndexOf("','uploadLogSignature')"));
        sign(app, "uploadLogSignature", new JSONObject(params));
        await("the BLE log", () -> logSafe("remark", remark) != null);
        // A Bluetooth upload is filed under the label "BlueTooth".
        assertEquals("BlueTooth", log("remark", remark).getString("label"));
    }
}
