package com.dorvetec.ohbike;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.util.Base64;
import android.webkit.WebView;

import com.dorvetec.ohbike.activity.SplashActivity;
import com.dorvetec.ohbike.map.BikeMapManager;
import com.dorvetec.ohbike.model.GeoPoint;
import com.dorvetec.ohbike.ohbikewebview.WebBridge;
import com.dorvetec.ohbike.util.PermissionUtils2;
import com.dorvetec.ohbike.wxapi.WXEntryActivity;

import org.json.JSONArray;
import org.junit.rules.ExternalResource;
import org.junit.rules.TestRule;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Plays the web page's part: starts the app as Android does (launcher, then WXEntryActivity), calls the
 * "indexPlugin" bridge and reads the javascript: calls native code sends to the page. Tests that use it
 * name {@link PageWebView} in their @Config(shadows = ...).
 */
public final class PageDriver {

    /** Records every URL loaded into a web view, the javascript: calls to the page among them. */
    @Implements(WebView.class)
    public static class PageWebView extends ShadowWebView {
        public static final List<String> loaded = new ArrayList<>();

        @Implementation
        @Override
        protected void loadUrl(String url) {
            loaded.add(url);
            super.loadUrl(url);
        }

        @Implementation
        @Override
        protected void loadUrl(String url, Map<String, String> headers) {
            loaded.add(url);
            super.loadUrl(url, headers);
        }
    }

    public final WXEntryActivity activity;

    /**
     * WXEntryActivity is never destroyed (its onDestroy exits the process): free the last one's port. Kept in
     * the JVM's properties, as each Robolectric sandbox (e.g. another graphics mode) has its own PageDriver.
     */
    private static final String LAST = "PageDriver.stopLastLocalServer";

    private PageDriver(WXEntryActivity activity) {
        this.activity = activity;
    }

    /** The launcher activity, then the activity it starts, each set up as Android would. */
    public static PageDriver start() {
        return start(null);
    }

    /** start() with the launcher opened by the given intent (e.g. a push message's extras); null: plain. */
    public static PageDriver start(Intent launch) {
        endLastApp();
        forgetLastApp();
        PageWebView.loaded.clear();
        SplashActivity splash = (launch == null ? Robolectric.buildActivity(SplashActivity.class)
                : Robolectric.buildActivity(SplashActivity.class, launch)).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        WXEntryActivity wx = Robolectric.buildActivity(WXEntryActivity.class, next).setup().get();
        ShadowLooper.idleMainLooper();
        System.getProperties().put(LAST, (Runnable) () -> {
            stopLocalServer(wx);
            // The map's waiters poll (and post to the main looper) until the page is ready and a fix is in.
            wx.isIndexReady = true;
            if (wx.getMapmanager().currentLocation == null) wx.getMapmanager().currentLocation = new GeoPoint(1, 1);
        });
        return new PageDriver(wx);
    }

    /** The phone's GPS has a last fix at lat, lng (without one the map asks for the location settings). */
    public static void gpsFix(double lat, double lng) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    /** A rule that ends the test's app after the test: see {@link #endLastApp()}. */
    public static TestRule endsItsApp() {
        return new ExternalResource() {
            @Override
            protected void after() {
                endLastApp();
            }
        };
    }

    /**
     * Stops the last app's local server and map waiters (and waits out the map's timers, one of which starts
     * the next), then runs what they posted while the app is still up: a post left for the next test would
     * run in its setup, before it has an app.
     */
    private static void endLastApp() {
        Object last = System.getProperties().remove(LAST);
        if (!(last instanceof Runnable)) return;
        ((Runnable) last).run();
        long end = System.currentTimeMillis() + 7000;   // the refresh button's two 3 s steps included
        for (int quiet = 0; quiet < 3 && System.currentTimeMillis() < end; quiet = mapWaiterRunning() ? 0 : quiet + 1) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        ShadowLooper.idleMainLooper();
    }

    private static boolean mapWaiterRunning() {
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                if (frame.getClassName().startsWith(BikeMapManager.class.getName() + "$")) return true;
            }
        }
        return false;
    }

    private static void stopLocalServer(WXEntryActivity wx) {
        try {
            java.lang.reflect.Field field = WXEntryActivity.class.getDeclaredField("localServer");
            field.setAccessible(true);
            Object server = field.get(wx);
            if (server != null) server.getClass().getMethod("stop").invoke(server);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Singletons that live as long as the app's one WXEntryActivity: a new app starts without them. */
    private static void forgetLastApp() {
        try {
            java.lang.reflect.Field bridge = WebBridge.class.getDeclaredField("instance");
            bridge.setAccessible(true);
            bridge.set(null, null);
            java.lang.reflect.Field dialog = PermissionUtils2.class.getDeclaredField("permissionDialog");
            dialog.setAccessible(true);
            dialog.set(null, null);
            BikeMapManager.instance = null;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The page's callSystemFunction(name, base64(JSON array of args)). */
    public void call(String name, Object... args) throws Throwable {
        JSONArray array = new JSONArray();
        for (Object arg : args) array.put(arg);
        activity.callSystemFunction(name, base64(array.toString()));
        ShadowLooper.idleMainLooper();
    }

    public static String base64(String text) {
        return Base64.encodeToString(text.getBytes(), Base64.NO_WRAP);
    }

    /** The system's answer to the activity's pending permission request, as its permission screen gives it. */
    public void answerPermissionRequest(int grantResult) {
        ShadowActivity shadow = shadowOf(activity);
        Intent request = shadow.getNextStartedActivityForResult().intent;   // the latest one started
        if (!"android.content.pm.action.REQUEST_PERMISSIONS".equals(request.getAction())) {
            throw new IllegalStateException("no permission request pending: " + request);
        }
        String[] permissions = shadow.getLastRequestedPermission().requestedPermissions;
        int[] results = new int[permissions.length];
        java.util.Arrays.fill(results, grantResult);
        if (grantResult == PackageManager.PERMISSION_GRANTED) {
            shadowOf(activity.getApplication()).grantPermissions(permissions);
        }
        shadow.receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", permissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
        ShadowLooper.idleMainLooper();
    }

    /** The javascript: calls the page received so far, decoded. */
    public List<String> pageCalls() {
        ShadowLooper.idleMainLooper();
        List<String> calls = new ArrayList<>();
        for (String url : PageWebView.loaded) {
            if (url.startsWith("javascript:")) calls.add(unescape(url.substring("javascript:".length())));
        }
        return calls;
    }

    /** The first page call that starts with the given text, or null. */
    public String pageCall(String prefix) {
        for (String call : pageCalls()) if (call.startsWith(prefix)) return call;
        return null;
    }

    public static WebView webView(WXEntryActivity wx) {
        return wx.findViewById(com.dorvetec.bleeperbike.R.id.main_webview);
    }

    public static ShadowWebView shadowWeb(WXEntryActivity wx) {
        return Shadow.extract(webView(wx));
    }

    private static String unescape(String js) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < js.length(); i++) {
            if (js.startsWith("\\u", i) && i + 6 <= js.length()) {
                out.append((char) Integer.parseInt(js.substring(i + 2, i + 6), 16));
                i += 5;
            } else {
                out.append(js.charAt(i));
            }
        }
        return out.toString();
    }
}
