/*
 * Runs a DeviceKeyCommand session against a simulated UART lock on Robolectric's Bluetooth
 * adapter. Each test builds the client with connect, which grants location, enables the adapter,
 * switches the lock on and connects, while the listener records readiness and the error name.
 * Tests then poll with await, which advances the main looper while waiting, and check the lock's
 * received frames, its state and the client's responses.
 */
package com.soltavex.support.ble.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Looper;

import com.soltavex.support.ble.BleHelper;
import com.soltavex.support.ble.command.CommandTask;
import com.soltavex.support.ble.command.Response;
import com.soltavex.support.ble.command.ResultListener;
import com.soltavex.support.ble.error.CommandTimeoutException;
import com.soltavex.support.ble.manager.BleManager;

import lockdevice.UartLock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/** The lock-15 session's branches: the key reply's checksum, a lock refusing a command, a nack. */
@RunWith(RobolectricTestRunner.class)
public class DeviceKeyCommandTest {
    private static final String MAC = "AA:BB:CC:DD:EE:15";
    /**
     * Set from the connection callbacks and read by the polling test thread, hence atomics.
     */
    private final AtomicBoolean ready = new AtomicBoolean();
    private final AtomicReference<String> error = new AtomicReference<>();

    private DeviceKeyCommand connect(UartLock lock) throws Throwable {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        BleHelper.INSTANCE.init(app);
        // The lock is switched on before the client is built, so it is present when the client
        // connects.
        lock.switchOn();
        DeviceKeyCommand client = (DeviceKeyCommand) new DeviceKeyCommand.Builder().setAddress(MAC).setKey("device key").build();
        client.setListener(new ConnectionListener() {
            @Override public void onReady() { ready.set(true); }
            @Override public void onServicesDiscovered() {}
            @Override public void onPaired() {}
            @Override public void onTimeout() {}
            // Only the error's name is kept; the first test expects one once the key request times
            // out.
            @Override public void onError(BluetoothDevice device, String name, int code) { error.set(name); }
            @Override public void onConnected() {}
            @Override public void onDisconnected() {}
        });
        client.connect();
        return client;
    }

    private static boolean await(BooleanSupplier done, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        // Each pass moves the main looper's clock on by 20 ms and sleeps 5 ms so callbacks from
        // other threads can land. With ms at 3000 the loop stops after about 3 s of wall time.
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(5);
        }
        // Returns the condition's final value instead of throwing, so a false after the timeout
        // can be asserted, as in the never-ready case.
        return done.getAsBoolean();
    }

    @Test
    public void keyReplyWithABadChecksumIsDroppedAndTheSessionNeverGetsReady() throws Throwable {
        UartLock lock = new UartLock(MAC, true);
        lock.badChecksum = true;
        connect(lock);
        // The lock receiving something shows the key request went out before readiness is judged.
        assertTrue(await(() -> !lock.received.isEmpty(), 3000));
        assertFalse(await(ready::get, 2000));
        // The key request timed out: the listener hears it as an error.
        assertTrue(await(() -> error.get() != null, 2000));
    }

    @Test
    public void lockRefusingACommandAnswersFalse() throws Throwable {
        // Built with false instead of true; the test expects this lock to answer the unlock with a
        // refusal.
        UartLock lock = new UartLock(MAC, false);
        DeviceKeyCommand client = connect(lock);
        assertTrue(await(ready::get, 3000));
        AtomicReference<Boolean> opened = new AtomicReference<>();
        // onFailure is left empty, so a failed unlock shows as opened staying null and the wait
        // below failing.
        client.enqueue(BleManager.INSTANCE.getDevice().unlock(1, 0L, 0L, 0)).listen(new ResultListener<Boolean>() {
            @Override public void onSuccess(CommandTask<Boolean> call, Response<Boolean> data) { opened.set(data.getResult()); }
            @Override public void onFailure(CommandTask<Boolean> call, Throwable e) {}
        });
        assertTrue(await(() -> opened.get() != null, 3000));
        // The refusal arrives as a successful response whose result is false, not as a failure.
        assertEquals(false, opened.get());
        assertFalse(lock.isLocked());
    }

    /** A nack (FB frame) is routed to slot 251, the key request's, never to the command waiting on its own slot. */
    @Test
    public void aNackToAnUnlockGoesToTheKeySlotAndTheUnlockTimesOut() throws Throwable {
        UartLock lock = new UartLock(MAC, true);
        DeviceKeyCommand client = connect(lock);
        assertTrue(await(ready::get, 3000));
        // The nack is switched on only after ready, so the key exchange itself succeeds.
        lock.nack = true;
        AtomicReference<Throwable> failed = new AtomicReference<>();
        // The 1500 ms timeout lies well inside the 4000 ms wait below.
        client.enqueue(BleManager.INSTANCE.getDevice().unlock(1, 0L, 0L, 0)).withTimeout(1500L).listen(new ResultListener<Boolean>() {
            // A reply is stored as an AssertionError, which the instanceof check then rejects with
            // the answered value in its message.
            @Override public void onSuccess(CommandTask<Boolean> call, Response<Boolean> data) { failed.set(new AssertionError("answered " + data.getResult())); }
            @Override public void onFailure(CommandTask<Boolean> call, Throwable e) { failed.set(e); }
        });
        assertTrue(await(() -> failed.get() != null, 4000));
        assertTrue(String.valueOf(failed.get()), failed.get() instanceof CommandTimeoutException);
        // The nack's first byte, 0x02, sits in slot 251's response.
        assertEquals(0x02, client.getResponse(251).read()[0]);
        // Nothing unlocked the lock.
        assertTrue(lock.isLocked());
    }
}
