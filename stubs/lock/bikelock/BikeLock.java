// Stands in for a bike's BLE lock (the 16-byte AES frame protocol BleLockController speaks), reached through Robolectric's Bluetooth shadows.
package bikelock;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * A lock in range of the phone. While switched on it advertises ({@code [5]=01 [6]=02 [7..12]=MAC}) to every LE
 * scan, accepts GATT connections (one service: a write characteristic and a notify characteristic with its CCCD),
 * and answers the frames written to it, AES/ECB under its own key, as notifications once they are enabled:
 * <ul>
 * <li>16 zero bytes: token request, answered {@code 06 02 04 T0..T3} (a new token each connection);</li>
 * <li>the token then zeros: a query, answered by its place after the token: power {@code 02 02 01 PP}, then (a lock
 *     with a beam reader) beam id {@code 09 02 07 00 B0..B5}, then status {@code 05 0F 01 SS} (0 open, 1 closed);</li>
 * <li>the lock code, the token, then the deposit or zeros: open ({@code 05 02 01 RR}: 0 opened, 1 failed, 2 stuck);
 *     a kick scooter that is open takes it as close ({@code 05 12 01 00}).</li>
 * </ul>
 * A frame it can't read (another key, another code) gets no answer. Callbacks reach the app on the main looper, as
 * a real stack delivers them later, and none after the app closed its BluetoothGatt.
 */
public class BikeLock {

    public enum State { CLOSED, OPEN, STUCK, LOW_POWER }

    public final String mac;
    public final String code;
    public State state = State.CLOSED;
    public int power = 87;
    /** Six bytes, or null for a lock without a beam reader. */
    public byte[] beamId;
    /** A kick scooter: the open command closes it when it is open. */
    public boolean kickScooter;
    /** Frames written to the lock, as they arrived (encrypted). */
    public final List<byte[]> received = new ArrayList<>();

    private final byte[] key;
    private final UUID serviceUuid, notifyUuid, cccdUuid, writeUuid;
    private final Handler radio = new Handler(Looper.getMainLooper());
    private final Random random = new Random();
    private boolean on;
    private byte[] token;
    private int queries;

    /** A lock with the UUIDs the app's settings name (the strings lock_*_uuid) and the given key. */
    public BikeLock(String mac, String code, String key) {
        Context app = RuntimeEnvironment.getApplication();
        this.mac = mac.toUpperCase();
        this.code = code;
        this.key = key.getBytes();
        serviceUuid = UUID.fromString(setting(app, "lock_service_uuid"));
        notifyUuid = UUID.fromString(setting(app, "lock_notify_uuid"));
        cccdUuid = UUID.fromString(setting(app, "lock_descriptor_uuid"));
        writeUuid = UUID.fromString(setting(app, "lock_write_uuid"));
    }

    private static String setting(Context app, String name) {
        return app.getString(app.getResources().getIdentifier(name, "string", app.getPackageName()));
    }

    /** Switches the lock on: it advertises every 200 ms and takes connections. */
    public BikeLock switchOn() {
        on = true;
        shadowOf(device()).setGattConnectionInterceptor(this::onConnect);
        radio.post(advertising);
        return this;
    }

    public void switchOff() {
        on = false;
        radio.removeCallbacks(advertising);
        shadowOf(device()).setGattConnectionInterceptor(gatt -> { });
    }

    public boolean isOpen() {
        return state == State.OPEN;
    }

    private static BluetoothAdapter adapter() {
        return ((BluetoothManager) RuntimeEnvironment.getApplication().getSystemService(Context.BLUETOOTH_SERVICE))
                .getAdapter();
    }

    private BluetoothDevice device() {
        return adapter().getRemoteDevice(mac);
    }

    private final Runnable advertising = new Runnable() {
        @Override
        public void run() {
            if (!on) return;
            byte[] record = new byte[31];
            byte[] head = {0x02, 0x01, 0x06, 0x09, (byte) 0xFF, 0x01, 0x02};
            System.arraycopy(head, 0, record, 0, head.length);
            String[] parts = mac.split(":");
            for (int i = 0; i < 6; i++) record[7 + i] = (byte) Integer.parseInt(parts[i], 16);
            for (BluetoothAdapter.LeScanCallback scan : new ArrayList<>(shadowOf(adapter()).getLeScanCallbacks())) {
                scan.onLeScan(device(), -60, record);
            }
            radio.postDelayed(this, 200);
        }
    };

    /**
     * A parking station's iBeacon: while switched on it advertises every 200 ms to every LE scan, in Apple's layout
     * ({@code 02 01 06 1A FF 4C 00 02 15}, the UUID, major, minor, measured power).
     */
    public static final class Beacon {
        private final BluetoothDevice device;
        private final byte[] record = new byte[31];
        private final Handler radio = new Handler(Looper.getMainLooper());
        private boolean on;

        public Beacon(String mac, String uuid) {
            device = adapter().getRemoteDevice(mac.toUpperCase());
            byte[] head = {0x02, 0x01, 0x06, 0x1A, (byte) 0xFF, 0x4C, 0x00, 0x02, 0x15};
            System.arraycopy(head, 0, record, 0, head.length);
            UUID id = UUID.fromString(uuid);
            for (int i = 0; i < 8; i++) {
                record[9 + i] = (byte) (id.getMostSignificantBits() >>> (56 - 8 * i));
                record[17 + i] = (byte) (id.getLeastSignificantBits() >>> (56 - 8 * i));
            }
            record[26] = 1; // major 1, minor 1
            record[28] = 1;
            record[29] = (byte) -59;
        }

        public Beacon switchOn() {
            on = true;
            radio.post(advertising);
            return this;
        }

        public void switchOff() {
            on = false;
            radio.removeCallbacks(advertising);
        }

        private final Runnable advertising = new Runnable() {
            @Override
            public void run() {
                if (!on) return;
                for (BluetoothAdapter.LeScanCallback scan : new ArrayList<>(shadowOf(adapter()).getLeScanCallbacks())) {
                    scan.onLeScan(device, -70, record);
                }
                radio.postDelayed(this, 200);
            }
        };
    }

    // ---------------------------------------------------------------- GATT

    private void onConnect(BluetoothGatt gatt) {
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        BluetoothGattCallback app = shadow.getGattCallback();
        BluetoothGattService service = new BluetoothGattService(serviceUuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(writeUuid,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(notifyUuid,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notify.addDescriptor(new BluetoothGattDescriptor(cccdUuid,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(write);
        service.addCharacteristic(notify);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(notify);
        token = null;
        queries = 0;
        boolean[] notifying = {false};

        shadow.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                later(gatt, () -> app.onConnectionStateChange(g, status, newState));
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                later(gatt, () -> app.onServicesDiscovered(g, status));
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
                notifying[0] = Arrays.equals(d.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                later(gatt, () -> app.onDescriptorWrite(g, d, status));
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                byte[] frame = c.getValue().clone();
                later(gatt, () -> app.onCharacteristicWrite(g, c, status));
                byte[] reply = on ? answer(frame) : null;
                if (reply != null && notifying[0]) {
                    byte[] value = aes(Cipher.ENCRYPT_MODE, reply);
                    later(gatt, () -> {
                        notify.setValue(value);
                        app.onCharacteristicChanged(g, notify, value); // as Android 13+: it calls the old form
                    });
                }
            }
        });
        if (on) later(gatt, () -> shadow.notifyConnection(mac));
    }

    /** Delivered later on the main looper, and not at all once the app has closed that connection. */
    private void later(BluetoothGatt gatt, Runnable callback) {
        radio.post(() -> {
            if (!shadowOf(gatt).isClosed()) callback.run();
        });
    }

    // ---------------------------------------------------------------- protocol

    private byte[] answer(byte[] encrypted) {
        received.add(encrypted);
        byte[] frame = aes(Cipher.DECRYPT_MODE, encrypted);
        if (frame == null) return null;
        if (Arrays.equals(frame, new byte[16])) {
            token = new byte[4];
            random.nextBytes(token);
            queries = 0;
            return reply(0x06, 0x02, token);
        }
        if (token == null) return null;
        if (startsWith(frame, 0, token) && zeros(frame, 4)) {
            int step = queries++;
            if (step == 0) return reply(0x02, 0x02, new byte[]{(byte) (state == State.LOW_POWER ? 3 : power)});
            if (step == 1 && beamId != null) {
                byte[] beam = new byte[7];
                System.arraycopy(beamId, 0, beam, 1, 6);
                return reply(0x09, 0x02, beam);
            }
            return reply(0x05, 0x0F, new byte[]{(byte) (state == State.OPEN ? 0 : 1)});
        }
        byte[] code = this.code.getBytes();
        if (startsWith(frame, 0, code) && startsWith(frame, code.length, token)) {
            if (kickScooter && state == State.OPEN) {
                state = State.CLOSED;
                return reply(0x05, 0x12, new byte[]{0});
            }
            switch (state) {
                case STUCK:
                    return reply(0x05, 0x02, new byte[]{2});
                case LOW_POWER:
                    return reply(0x05, 0x02, new byte[]{1});
                default:
                    state = State.OPEN;
                    return reply(0x05, 0x02, new byte[]{0});
            }
        }
        return null;
    }

    /** A reply frame: the two bytes of its response code, the payload's length, the payload. */
    private static byte[] reply(int codeHigh, int codeLow, byte[] payload) {
        byte[] frame = new byte[16];
        frame[0] = (byte) codeHigh;
        frame[1] = (byte) codeLow;
        frame[2] = (byte) payload.length;
        System.arraycopy(payload, 0, frame, 3, payload.length);
        return frame;
    }

    private static boolean startsWith(byte[] frame, int at, byte[] part) {
        if (at + part.length > frame.length) return false;
        for (int i = 0; i < part.length; i++) if (frame[at + i] != part[i]) return false;
        return true;
    }

    private static boolean zeros(byte[] frame, int from) {
        for (int i = from; i < frame.length; i++) if (frame[i] != 0) return false;
        return true;
    }

    private byte[] aes(int mode, byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
            cipher.init(mode, new SecretKeySpec(key, "AES"));
            return cipher.doFinal(data);
        } catch (Exception e) {
            return null;
        }
    }
}
