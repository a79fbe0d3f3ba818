/*
 * Starts the app against the vendor server support and checks the settings its answers drive: an
 * update dialog, a chooser of H5 servers, a launcher icon switch, beacon settings on the lock
 * controller and an expiry dialog. Results arrive asynchronously, so each check polls with await
 * until a dialog, a field or a component state appears. After each test the shared URL handler and
 * the pre-environment flag are put back, so a switch to test servers does not leak into the next
 * test.
 */
package com.dorvetec.ohbike.wxapi;

import static com.dorvetec.ohbike.VendorServerSupport.await;
import static com.dorvetec.ohbike.VendorServerSupport.sign;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.pm.PackageManager;

import com.dorvetec.ohbike.PageDriver;
import com.dorvetec.ohbike.VendorServerSupport;
import com.dorvetec.ohbike.data.LoginConfig;
import com.dorvetec.ohbike.model.AppState2;
import com.dorvetec.ohbike.model.MapSettings;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.Rule;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.Set;
import java.util.TreeSet;

/** Settings the vendor server drives: update dialog (33), H5 server chooser (44), icon (45), beacon, expiry. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageDriver.PageWebView.class)
public class ServerSettingsTest {
    @Rule
    public final TestRule endsItsApp = PageDriver.endsItsApp();


    @After
    public void restoreProductionServers() throws Exception {
        // The handler's no-argument constructor is not public, so it is opened by reflection to
        // get the production URLs.
        Constructor<MapSettings.UrlHandler> fresh = MapSettings.UrlHandler.class.getDeclaredConstructor();
        fresh.setAccessible(true);
        MapSettings.UrlHandler production = fresh.newInstance();
        // Copying every public field of a fresh handler onto the shared one undoes the host
        // changes that changeToTestServer makes.
        for (Field field : MapSettings.UrlHandler.class.getFields()) field.set(MapSettings.sharedHandler, field.get(production));
        LoginConfig.usePreEnvironment = false;
    }

    /** The shown alert whose message is the text (the root-device alert is shown at start too). */
    private static void awaitDialog(String message) throws InterruptedException {
        // Several alerts can be shown at once, so this waits for the one with the given text, and
        // null waits for a list dialog.
        await("the dialog " + message, () -> find(message) != null);
    }

    /** The storage host's config file was fetched, and over https only. */
    private static void assertFetchedOverHttps(String path) throws Exception {
        JSONArray requests = VendorServerSupport.requests();
        Set<String> urls = new TreeSet<>();
        for (int i = 0; i < requests.length(); i++) {
            String url = requests.getJSONObject(i).getString("url");
            // Only URLs for this host and path count, and the TreeSet drops repeats. One https
            // fetch plus any http fetch gives two entries and fails the check.
            if (url.endsWith("eu-storage.vendor.example" + path)) urls.add(url);
        }
        assertEquals("[https://eu-storage.vendor.example" + path + "]", urls.toString());
    }

    private static AlertDialog find(String message) {
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            // A null message matches an alert with a list, the chooser. Otherwise String.valueOf
            // turns a missing message into "null", so equals never throws.
            if (dialog instanceof AlertDialog && (message == null ? ((AlertDialog) dialog).getListView() != null
                    : message.equals(String.valueOf(shadowOf((AlertDialog) dialog).getMessage())))) {
                return (AlertDialog) dialog;
            }
        }
        return null;
    }

    @Test
    public void olderAppVersionGetsTheUpdateDialog() throws Throwable {
        PageDriver app = VendorServerSupport.startApp();
        // An app_version of 1.0 is older than the version the server reports, so its answer opens
        // the update dialog.
        sign(app, "getAppUpdateInfo", new JSONObject().put("t", "version_check").put("platform", "Android").put("app_version", "1.0"));
        awaitDialog("A new version is available");
    }

    @Test
    public void changeToTestServerOffersTheH5ServersAndMovesRequestsToPreRelease() throws Throwable {
        PageDriver app = VendorServerSupport.startApp();
        String appVersion = AppState2.mapSettings.appVersion;
        app.call("changeToTestServer");
        // The version sent to the server gains the PreRelease suffix at once, before the chooser
        // appears.
        assertEquals(appVersion + "PreRelease", AppState2.mapSettings.appVersion);

        awaitDialog(null);
        // The chooser is filled from the H5 config file, fetched from the storage host over https.
        assertFetchedOverHttps("/AppHtml5Config/h5config.js");
        ShadowAlertDialog chooser = shadowOf(find(null));
        // Item 1 of the chooser is the pre-release page.
        assertEquals("https://h5.vendor.example/index.html?env=pre", chooser.getItems()[1].toString());
        chooser.clickOnItem(1);
        String loaded = PageDriver.shadowWeb(app.activity).getLastLoadedUrl();
        // The chosen page is loaded with a languageName parameter appended after its own query.
        assertTrue(loaded, loaded.startsWith("https://h5.vendor.example/index.html?env=pre&languageName="));

        // Signed requests now go to the pre-release API host.
        sign(app, "getUserRegion", new JSONObject().put("t", "get_account_client_and_region").put("lat", 60.17).put("lng", 24.94));
        // The region id 12 shows the answer came back before the last request is inspected.
        await("the region", () -> "12".equals(AppState2.userInfo.regionId));
        JSONArray requests = VendorServerSupport.requests();
        JSONObject last = requests.getJSONObject(requests.length() - 1);
        assertEquals("https://pre-api.vendor.example/api/order", last.getString("url"));
    }

    @Test
    public void iconSwitchFromTheServerSwapsTheLauncher() throws Throwable {
        PageDriver app = VendorServerSupport.startApp();
        AppState2.appInfo.appName = "Scoot";
        // indexready runs the page-ready checks again under the Scoot name, which leads to the
        // icon switch.
        app.activity.indexready();
        PackageManager pm = app.activity.getPackageManager();
        ComponentName splash = new ComponentName(app.activity, "com.dorvetec.ohbike.activity.SplashActivity");
        // The switch shows as the splash component being disabled in the package manager.
        await("the icon switch", () -> pm.getComponentEnabledSetting(splash) == PackageManager.COMPONENT_ENABLED_STATE_DISABLED);
    }

    @Test
    public void beaconStatusAndRssiReachTheLockController() throws Throwable {
        PageDriver app = VendorServerSupport.startApp();
        // The lock controller made at start fetched the RSSI; a Vantaa build also asks for the beacon status.
        await("the RSSI", () -> app.activity.bleLockController.rssiThreshold == -75);
        assertFetchedOverHttps("/city/beaconRssiForAndroid.js");
        AppState2.appInfo.appName = "Vantaa";
        // Dropping the controller makes needcheckbluetoothbeforescan build a new one, now under
        // the Vantaa name, which also asks for the beacon status.
        app.activity.bleLockController = null;
        app.call("needcheckbluetoothbeforescan");
        await("beacon settings", () -> app.activity.bleLockController.isIbeaconEnabled
                && app.activity.bleLockController.rssiThreshold == -75);
    }

    @Test
    public void expiredVersionRefusalReachesTheExitDialog() throws Throwable {
        PageDriver app = VendorServerSupport.startApp();
        AppState2.appInfo.appName = "Uniwheels";
        // indexready runs the version check again under the Uniwheels name.
        app.activity.indexready();
        // The licence server always refuses; the dialog's buttons exit, so nothing here taps them.
        awaitDialog("This version is already expired,pls update to the newest version");
    }
}
