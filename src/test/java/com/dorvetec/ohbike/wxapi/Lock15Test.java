/*
 * Opens and closes a type 15 lock from page commands against a UartLock device created in the
 * test. lockNearby must run first: it sets the location, permissions and Bluetooth, starts the app
 * into the app field, and switches the lock on. Commands go either through fromBridgeThread, which
 * calls from a thread with no Looper as the web view does, or through app.call, and the local
 * await then runs the main looper until the expected page call appears or time runs out.
 */
package com.dorvetec.ohbike.wxapi;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.dorvetec.bleeperbike.R;
import com.dorvetec.ohbike.PageDriver;

import lockdevice.UartLock;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.Rule;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/** Lock type 15 opened and closed from the page, through the soltavex library, with the stand-in lock. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageDriver.PageWebView.class)
public class Lock15Test {
    @Rule
    public final TestRule endsItsApp = PageDriver.endsItsApp();

    /**
     * The page sends this address without colons, "AABBCCDDEE15", while page calls report it in
     * this colon form.
     */
    private static final String MAC = "AA:BB:CC:DD:EE:15";
    /**
     * Set by lockNearby and used by every helper below.
     */
    private PageDriver app;

    /** A user at a known place, with location and Bluetooth on, the app started and a lock nearby. */
    private UartLock lockNearby(boolean locked) {
        Application context = RuntimeEnvironment.getApplication();
        // Location permissions are granted before start so the app can read the last known
        // location at once.
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locations = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(60.17);
        here.setLongitude(24.94);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // The app starts only after location and Bluetooth are set up, so it sees them on startup.
        app = PageDriver.start();
        UartLock lock = new UartLock(MAC, locked);
        // The lock must be switched on for a scan to find it.
        lock.switchOn();
        return lock;
    }

    /** Runs the main looper (UI and radio) until done, for at most ms of real time. */
    static boolean await(BooleanSupplier done, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            // Each pass advances the main looper by 20 ms of simulated time, then sleeps 5 ms of
            // real time, so a 5000 ms limit allows at most about 1000 passes.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(5);
        }
        // The condition is checked once more after the loop, so a condition met right at the
        // deadline still counts.
        return done.getAsBoolean();
    }

    /** As the app's page calls the bridge: from the web view's JavaScript thread, which has no Looper. */
    private void fromBridgeThread(String name, Object... args) throws Throwable {
        JSONArray array = new JSONArray();
        for (Object arg : args) array.put(arg);
        AtomicReference<Throwable> failure = new AtomicReference<>();
        Thread bridge = new Thread(() -> {
            try {
                // Arguments are packed like the page's: a JSON array, base64-encoded.
                app.activity.callSystemFunction(name, PageDriver.base64(array.toString()));
            } catch (Throwable e) {
                failure.set(e);
            }
        });
        bridge.start();
        // join waits for the call to finish before the test goes on polling.
        bridge.join();
        // A failure on the bridge thread is rethrown on the test thread so the test fails with it.
        if (failure.get() != null) throw failure.get();
    }

    private boolean pageGot(String call) {
        // Matches by prefix, so callers can check only the start of a call.
        return app.pageCall("callH5Function('" + call) != null;
    }

    @Test
    public void pageUnlocksALockedLock() throws Throwable {
        UartLock lock = lockNearby(true);
        fromBridgeThread("searchBluetoothDevice", "AABBCCDDEE15", 15, "1234");
        assertTrue(await(() -> pageGot("connectBluetoothDeviceComplete','" + MAC), 5000));
        // The second argument is the string "null", not a Java null.
        fromBridgeThread("createOrderComplete", "1001", "null");
        // The page gets the lock's address and code '100' once it is unlocked.
        assertTrue(await(() -> pageGot("openBluetoothDevice','" + MAC + "','100')"), 5000));
        assertFalse(lock.isLocked());
    }

    @Test
    public void pageLocksAnOpenLock() throws Throwable {
        UartLock lock = lockNearby(false);
        // The fourth argument 0 follows the same address, type and key used by the unlock tests.
        app.call("checkBluetoothDevice", "AABBCCDDEE15", 15, "1234", 0);
        assertTrue(await(() -> pageGot("forcedEndOfOrder','1','100'"), 5000));
        assertTrue(lock.isLocked());
    }

    @Test
    public void unlockFailsToThePageWhenTheLockNeverAnswers() throws Throwable {
        UartLock lock = lockNearby(true);
        app.call("searchBluetoothDevice", "AABBCCDDEE15", 15, "1234");
        assertTrue(await(() -> pageGot("connectBluetoothDeviceComplete"), 5000));
        // Silenced only after connecting, so the connection succeeds but the unlock gets no
        // answer.
        lock.silent = true;
        app.call("createOrderComplete", "1001", "null");
        // A longer limit than the other steps, to allow for the app's wait before it gives up on
        // the lock.
        assertTrue(await(() -> pageGot("unlockRope')"), 8000));
        assertFalse(pageGot("openBluetoothDevice"));
        assertTrue(lock.isLocked());
    }

    /** The "cannot find the bike" dialog that a scan with no answer ends in, once it shows. */
    private AlertDialog notFoundDialog(AlertDialog previous) throws InterruptedException {
        String text = app.activity.getString(R.string.can_not_find_bikes);
        // Waits up to 15 s for a latest dialog that differs from previous and has the not-found
        // text; passing the earlier dialog makes the retry's second dialog count as new.
        assertTrue(await(() -> ShadowAlertDialog.getLatestAlertDialog() != previous
                && ShadowAlertDialog.getLatestAlertDialog() != null
                && text.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()), 15000));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void outOfRangeTheDialogRetriesTheScanAndItsCancelFailsTheUnlockToThePage() throws Throwable {
        lockNearby(true);
        fromBridgeThread("searchBluetoothDevice", "3CA5097ED2FF", 15, "1234");   // no lock answers this one
        AlertDialog first = notFoundDialog(null);
        first.getButton(DialogInterface.BUTTON_POSITIVE).performClick();        // Retry
        AlertDialog second = notFoundDialog(first);
        second.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();       // Cancel
        // Cancel ends the unlock as failed on the page.
        assertTrue(await(() -> pageGot("unlockChangeToFail')"), 2000));
        // No lock was ever connected during either scan.
        assertFalse(pageGot("connectBluetoothDeviceComplete"));
    }
}
