package com.dorvetec.ohbike;

import static org.junit.Assert.fail;

import com.dorvetec.ohbike.dialog.ApiClient;
import com.dorvetec.ohbike.ohbikewebview.WebBridge;

import example.vendor.VendorServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

/**
 * Starts the vendor server stand-in (example.vendor.VendorServer, once per JVM) and the app, and plays
 * the page's side of the signed round trip: createSignature -> callSystemFunction("setSignature", ...).
 */
public final class VendorServerSupport {

    private VendorServerSupport() {
    }

    /** The vendor server, then the app through its launcher. */
    public static PageDriver startApp() throws Exception {
        VendorServer.start();
        // WebBridge keeps its first host for good (one WXEntryActivity per process on a device).
        java.lang.reflect.Field bridge = WebBridge.class.getDeclaredField("instance");
        bridge.setAccessible(true);
        bridge.set(null, null);
        ApiClient.resetGeofenceFlags();
        return PageDriver.start();
    }

    /** The page's answer to createSignature: setSignature with base64([base64(params), name]). */
    public static void sign(PageDriver app, String name, JSONObject params) throws Throwable {
        app.call("setSignature", PageDriver.base64(params.toString()), name);
    }

    /** Waits (up to 10 s) for the condition while the main looper runs the answers that reach it. */
    public static void await(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) return;
            Thread.sleep(20);
        }
        fail("timed out waiting for " + what);
    }

    /** What the server received so far: [{method, url, params, files}]. */
    public static JSONArray requests() throws Exception {
        return new JSONArray(get("https://api.vendor.example/_requests"));
    }

    /** The requests whose "t" parameter is t. */
    public static int requestCount(String t) throws Exception {
        JSONArray all = requests();
        int n = 0;
        for (int i = 0; i < all.length(); i++) {
            if (t.equals(all.getJSONObject(i).getJSONObject("params").optString("t"))) n++;
        }
        return n;
    }

    public static String get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
