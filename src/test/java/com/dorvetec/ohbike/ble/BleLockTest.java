/*
 * Drives the app's BLE lock handling through PageDriver. Setup grants location, sets a fresh GPS
 * fix, turns Bluetooth on and then starts the app. Each test switches on a BikeLock with the app's
 * key or another key and sends page calls. It then polls the javascript: calls loaded into the web
 * view, using await, which alternates 100 ms of main-looper time with a short real sleep so the
 * app's worker threads can move. AppState and AppState2 are static and shared across tests, so
 * tests that change them restore them, and the @After method stops the local server and the map
 * waiter.
 */
package com.dorvetec.ohbike.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.dorvetec.bleeperbike.R;
import com.dorvetec.ohbike.PageDriver;
import com.dorvetec.ohbike.model.AppState;
import com.dorvetec.ohbike.model.AppState2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.Rule;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.List;

import bikelock.BikeLock;

/** Opening and closing a bike's BLE lock as the page asks, with a stand-in lock in range. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageDriver.PageWebView.class)
public class BleLockTest {
    /**
     * Ends the app after each test, so posts it leaves on the main looper don't run in the next
     * test's setup.
     */
    @Rule
    public final TestRule endsItsApp = PageDriver.endsItsApp();

    /**
     * The lock id is the MAC's six bytes without colons. The second lock in
     * aStuckOrFlatLockIsReportedAsNotOpened pairs C0FFEE000002 with C0:FF:EE:00:00:02 the same
     * way.
     */
    private static final String LOCK_ID = "C0FFEE000001";
    private static final String MAC = "C0:FF:EE:00:00:01";
    private static final String CODE = "482913";

    private PageDriver page;
    private BluetoothAdapter bluetooth;

    @Before
    public void phoneWithLocationAndBluetooth() {
        Context app = RuntimeEnvironment.getApplication();
        // Permissions, provider, fix and Bluetooth must all be in place before PageDriver.start(),
        // because start runs the activities' setup.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(60.17);
        here.setLongitude(24.94);
        // The fix is stamped with the current time, so it is as recent as the test.
        here.setTime(System.currentTimeMillis());
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        // The adapter is kept so a test can turn Bluetooth off and back on during the flow.
        bluetooth = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(bluetooth).setEnabled(true);
        page = PageDriver.start();
    }

    /**
     * WXEntryActivity is never destroyed: free the local server's port for the next test class, and end the map's
     * location waiter (it waits for the page's indexready, which these tests don't send) so it posts no more.
     */
    @After
    public void leaveTheActivity() throws Exception {
        page.activity.isIndexReady = true;
        // AppState2 is static, so its map setting state would otherwise carry over into the next
        // test.
        AppState2.mapSettings.state = 0;
        // localServer is a private field of the activity, so it is reached by reflection and
        // stopped through its type's public stop().
        java.lang.reflect.Field server = page.activity.getClass().getDeclaredField("localServer");
        server.setAccessible(true);
        server.getType().getMethod("stop").invoke(server.get(page.activity));
    }

    /**
     * switchOn() returns the lock, so it is in range before the page asks for it. The key decides
     * whether the lock can read the app's frames.
     */
    private BikeLock lock(String key) {
        return new BikeLock(MAC, CODE, key).switchOn();
    }

    private String key() {
        // The app's own key comes from its resources, so a lock built with it understands the app.
        return page.activity.getString(R.string.lock_encrypt_key);
    }

    @Test
    public void openingUnlocksTheLockAndTellsThePage() throws Throwable {
        BikeLock lock = lock(key());

        // The page's search carries the lock id, 1 and the code. Connecting alone must leave the
        // lock closed.
        page.call("searchBluetoothDevice", LOCK_ID, 1, CODE);
        String ready = await(0, "callH5Function('connectBluetoothDeviceComplete'");
        assertEquals("callH5Function('connectBluetoothDeviceComplete','" + MAC + "','87','1','"
                + AppState2.bleLockInfo.lockToken + "')", ready);
        // The token is read from AppState2 after the call, so the equality above only fixes where
        // it appears; its length is checked here.
        assertEquals(8, AppState2.bleLockInfo.lockToken.length());
        assertFalse(lock.isOpen());

        // The lock opens only once the page reports the order, given here as an order number and
        // the string "null".
        page.call("createOrderComplete", "20261216001", "null");
        assertEquals("callH5Function('openBluetoothDevice','" + MAC + "','87')",
                await(0, "callH5Function('openBluetoothDevice'"));
        assertTrue(lock.isOpen());
    }

    @Test
    public void closingAfterBluetoothIsTurnedOnEndsTheTripWithTheLockState() throws Throwable {
        BikeLock lock = lock(key());
        lock.state = BikeLock.State.CLOSED;
        shadowOf(bluetooth).setEnabled(false);

        // With Bluetooth off, the check first asks the system to enable it, as an activity started
        // for a result with request code 1009.
        page.call("checkBluetoothDevice", LOCK_ID, 1, CODE, 1);
        ShadowActivity.IntentForResult ask = shadowOf(page.activity).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, ask.intent.getAction());
        assertEquals(1009, ask.requestCode);
        // The adapter is turned on before the result arrives, as it would be once the user agrees
        // on a device.
        shadowOf(bluetooth).setEnabled(true);
        shadowOf(page.activity).receiveResult(ask.intent, Activity.RESULT_OK, null);

        String ended = await(0, "callH5Function('forcedEndOfOrder'");
        assertEquals("callH5Function('forcedEndOfOrder','1','87','" + AppState2.bleLockInfo.lockToken + "')", ended);
        // Checking a closed lock reports the end of the trip straight away, without the
        // connect-complete call of the opening flow.
        assertNull(page.pageCall("callH5Function('connectBluetoothDeviceComplete'"));
    }

    @Test
    public void aStuckOrFlatLockIsReportedAsNotOpened() throws Throwable {
        BikeLock stuck = lock(key());
        stuck.state = BikeLock.State.STUCK;
        page.call("searchBluetoothDevice", LOCK_ID, 1, CODE);
        await(0, "callH5Function('connectBluetoothDeviceComplete'");
        page.call("createOrderComplete", "20261216002", "null");
        assertEquals("callH5Function('unlockStuck','2')", await(0, "callH5Function('unlockStuck'"));
        // The stuck lock is switched off so that only the second lock is in range for the next
        // search.
        stuck.switchOff();

        BikeLock flat = new BikeLock("C0:FF:EE:00:00:02", CODE, key()).switchOn();
        flat.state = BikeLock.State.LOW_POWER;
        // The first lock's calls are already in the list, so awaiting from 0 would find its
        // connectBluetoothDeviceComplete. With, say, 6 calls so far, mark is 6 and only later
        // calls are searched.
        int mark = page.pageCalls().size();
        page.call("searchBluetoothDevice", "C0FFEE000002", 1, CODE);
        // A low-power lock still connects, but its connect call carries '3' where a healthy lock
        // gives '87'.
        assertTrue(await(mark, "callH5Function('connectBluetoothDeviceComplete'").contains("','3','1','"));
        page.call("createOrderComplete", "20261216003", "null");
        await(mark, "callH5Function('unlockChangeToFail'");
        assertFalse(flat.isOpen());
        // Neither lock produced an open call, because pageCall searches every call of the test.
        assertNull(page.pageCall("callH5Function('openBluetoothDevice'"));
    }

    @Test
    public void aLockUnderAnotherKeyNeverAnswersAndTheRetryDialogComes() throws Throwable {
        // Its key is not the app's: it hears the frames, can't read them and stays silent.
        BikeLock lock = lock("AnotherLockKey16");

        // The latest dialog before the search is remembered, so a new one is found by identity
        // rather than by content.
        AlertDialog rootAlert = ShadowAlertDialog.getLatestAlertDialog();
        page.call("searchBluetoothDevice", LOCK_ID, 1, CODE);
        AlertDialog retry = null;
        // This waits up to 30 s of wall clock, and each pass runs 100 ms of looper time.
        for (long end = System.currentTimeMillis() + 30_000; retry == null && System.currentTimeMillis() < end; ) {
            idle();
            if (ShadowAlertDialog.getLatestAlertDialog() != rootAlert) retry = ShadowAlertDialog.getLatestAlertDialog();
        }
        assertNotNull("no retry dialog", retry);
        assertEquals(page.activity.getString(R.string.can_not_find_bikes), shadowOf(retry).getMessage().toString());
        // A non-empty received list shows the frames did reach the lock, so the silence comes from
        // the key and not from range.
        assertFalse(lock.received.isEmpty());
        assertNull(page.pageCall("callH5Function('connectBluetoothDeviceComplete'"));

        // The negative button gives up on the search, and the page is told the unlock failed.
        retry.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        await(0, "callH5Function('unlockChangeToFail'");
    }

    @Test
    public void aKickScooterIsClosedByCommand() throws Throwable {
        // The app name is saved because appType and appName are static and shared with the other
        // tests.
        String appName = AppState2.appInfo.appName;
        AppState.appType = "ekickscooter";
        AppState2.appInfo.appName = "Scoot City";
        try {
            BikeLock scooter = lock(key());
            scooter.kickScooter = true;
            scooter.state = BikeLock.State.OPEN;

            page.call("checkBluetoothDevice", LOCK_ID, 1, CODE, 1);
            // Only the prefix is checked. The scooter in OPEN state must end up closed by the
            // app's command.
            assertTrue(await(0, "callH5Function('forcedEndOfOrder'").startsWith("callH5Function('forcedEndOfOrder','1',"));
            assertFalse(scooter.isOpen());
        } finally {
            // The finally block puts the bike type and the saved name back even when an assertion
            // fails.
            AppState.appType = "bikeCycle";
            AppState2.appInfo.appName = appName;
        }
    }

    // ---------------------------------------------------------------- ending at a parking station (iBeacon)

    /**
     * A trip in progress ends with the iBeacon setting on (ibeacon_open, or a Vantaa app's beacon status): the lock
     * is read and reported closed, and the close waits for a parking station's beacon; none is in range yet.
     */
    private BikeLock closingAwayFromTheStation() throws Throwable {
        BikeLock lock = lock(key());
        // Order status 1 puts a trip in progress. The iBeacon setting is switched on directly on
        // the controller instead of through ibeacon_open.
        page.call("setOrderStatus", 1);
        page.activity.bleLockController.isIbeaconEnabled = true;
        // The trailing 0 is passed where the other check calls pass 1.
        page.call("checkBluetoothDevice", LOCK_ID, 1, CODE, 0);
        // The loop waits, for up to 10 s, until the lock has received three frames. The five
        // further idles give about 500 ms of looper time in which a wrongly early end would show
        // up.
        for (long end = System.currentTimeMillis() + 10_000; lock.received.size() < 3 && System.currentTimeMillis() < end; ) idle();
        for (int i = 0; i < 5; i++) idle();
        assertNull(page.pageCall("callH5Function('forcedEndOfOrder'"));
        return lock;
    }

    private String ended() {
        // The expected call is built on each call, so it picks up the lock token the current
        // connection set.
        return "callH5Function('forcedEndOfOrder','1','87','" + AppState2.bleLockInfo.lockToken + "')";
    }

    @Test
    public void theEndButtonEndsATripWaitingForTheStationBeacon() throws Throwable {
        // The start time is taken before setup, so the 21 s loop below counts from the beginning
        // of the test.
        long start = System.currentTimeMillis();
        closingAwayFromTheStation();
        await(0, "callH5Function('showTipsBeacon'");   // only the lock's own advert is around
        page.call("clickEndOrderButton");
        // pageCall does not wait, so the end must already have been sent when the click call
        // returns.
        assertEquals(ended(), page.pageCall("callH5Function('forcedEndOfOrder'"));
        while (System.currentTimeMillis() - start < 21_000) idle();   // past the close flow's 20 s timeout
        // After the 20 s timeout has passed, no Bluetooth alert must follow the trip that was
        // already ended.
        assertNull(page.pageCall("callH5Function('showAlertByBlueTooth'"));
    }

    @Test
    public void aCancelledEndIgnoresTheBeaconAndAReconnectEndsAtIt() throws Throwable {
        closingAwayFromTheStation();
        page.call("cancelForceEndTrip");
        // Cancelling resets the page's loading bar to type 0.
        assertEquals("callH5Function('setLoadingBarType','0')", page.pageCall("callH5Function('setLoadingBarType'"));
        // The station advertises the UUID from the app's resources, yet after the cancel its
        // presence alone must not end the trip.
        BikeLock.Beacon station = new BikeLock.Beacon("C0:FF:EE:BE:AC:01",
                page.activity.getString(R.string.ibeacon_device_uuid_1)).switchOn();
        // Twenty idles give about 2 s of looper time in which the beacon could have been acted on.
        for (int i = 0; i < 20; i++) idle();
        assertNull(page.pageCall("callH5Function('forcedEndOfOrder'"));

        page.call("reconnectBlueTooth");
        // Reconnecting restarts the close, and it ends at the station already in range.
        assertEquals(ended(), await(0, "callH5Function('forcedEndOfOrder'"));
        station.switchOff();
    }

    /** Runs the main looper (100 ms of its clock) and lets the app's worker threads move. */
    private static void idle() throws InterruptedException {
        // idleFor advances the looper's clock and runs the tasks that fall due. The real sleep
        // lets the app's own threads run between passes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Thread.sleep(10);
    }

    /** The first page call from index {@code from} on that starts with the prefix, waiting up to 10 s for it. */
    private String await(int from, String prefix) throws InterruptedException {
        // Each pass ends with idle(), and pageCalls() idles the main looper once more before it
        // reads.
        for (long end = System.currentTimeMillis() + 10_000; System.currentTimeMillis() < end; idle()) {
            List<String> calls = page.pageCalls();
            // Math.min keeps subList in range when from is past the end: with from 5 and 3 calls
            // it searches subList(3, 3), which is empty.
            for (String call : calls.subList(Math.min(from, calls.size()), calls.size())) {
                if (call.startsWith(prefix)) return call;
            }
        }
        // fail throws, so the return below is never reached; it is there only for the compiler.
        fail("page never got " + prefix + " in " + page.pageCalls());
        return null;
    }
}
