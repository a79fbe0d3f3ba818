// Stands in for a lock of type 15: a BLE lock speaking the Nordic UART service, reached through Robolectric's Bluetooth shadows.
package lockdevice;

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

import com.soltavex.support.ble.packet.key.GattTransport;
import com.soltavex.support.ble.packet.key.KeyPacket;
import com.soltavex.support.ble.utils.ChecksumKt;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The lock advertises while switched on, accepts a GATT link, serves the UART service (writes on
 * 6E400002, notifications on 6E400003 once the CCCD is written), answers the key request (checksummed
 * 20 bytes, first payload byte 0x01) with an FB frame holding a fresh session key, then unlock (0x02)
 * and lock (0x03) A3 A4 frames under that key with its status: 0 done, 1 refused (already in that
 * state). Frames are built and read with the library's own packet code, as both ends share it.
 */
public final class UartLock {
    public static final UUID SERVICE = UUID.fromString("6E400001-B5A3-F393-E0A9-E50E24DCCA9E");
    public static final UUID RX = UUID.fromString("6E400002-B5A3-F393-E0A9-E50E24DCCA9E");
    public static final UUID TX = UUID.fromString("6E400003-B5A3-F393-E0A9-E50E24DCCA9E");
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final String address;
    private final Handler air = new Handler(Looper.getMainLooper());
    private final Random random = new Random();
    private final BluetoothAdapter adapter;
    private volatile boolean locked;
    private boolean on;
    private boolean notifying;
    private int sessionKey = -1;
    /** Faults a test can give the lock; nack: it answers keyed commands with an FB frame (the command's number first) and does nothing. */
    public volatile boolean badChecksum, silent, nack;
    /** What the app wrote, each write as sent. */
    public final List<byte[]> received = new CopyOnWriteArrayList<>();

    public UartLock(String address, boolean locked) {
        this.address = address;
        this.locked = locked;
        this.adapter = ((BluetoothManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    public boolean isLocked() {
        return locked;
    }

    /** Powers the lock: it takes GATT links to its address and advertises every 100 ms. */
    public void switchOn() {
        on = true;
        shadowOf(adapter.getRemoteDevice(address)).setGattConnectionInterceptor(this::accept);
        air.post(new Runnable() {
            @Override
            public void run() {
                if (!on) return;
                BluetoothDevice device = adapter.getRemoteDevice(address);
                byte[] advert = {0x02, 0x01, 0x06, 0x06, 0x09, 'L', 'o', 'c', 'k', '5'};
                for (BluetoothAdapter.LeScanCallback scan : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
                    scan.onLeScan(device, -60, advert);
                }
                air.postDelayed(this, 100);
            }
        });
    }

    private void accept(BluetoothGatt gatt) {
        ShadowBluetoothGatt link = shadowOf(gatt);
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic rx = new BluetoothGattCharacteristic(RX,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        BluetoothGattCharacteristic tx = new BluetoothGattCharacteristic(TX,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        tx.addDescriptor(new BluetoothGattDescriptor(CCCD,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(rx);
        service.addCharacteristic(tx);
        link.addDiscoverableService(service);
        link.allowCharacteristicNotification(tx);
        notifying = false;
        sessionKey = -1;
        // The phone's callback gets every event; the lock sees the writes that reach it on the way.
        final BluetoothGattCallback phone = link.getGattCallback();
        link.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                phone.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                phone.onServicesDiscovered(g, status);
            }

            @Override
            public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
                phone.onMtuChanged(g, mtu, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
                notifying = Arrays.equals(d.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                phone.onDescriptorWrite(g, d, status);
            }

            @Override
            public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value) {
                phone.onCharacteristicChanged(g, c, value);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                final byte[] bytes = c.getValue().clone();
                phone.onCharacteristicWrite(g, c, status);
                received.add(bytes);
                // The answer goes out over the air a little later, on the radio's (main) thread.
                air.postDelayed(() -> answer(gatt, tx, bytes), 20);
            }
        });
        air.post(() -> link.notifyConnection(address));
    }

    private void answer(BluetoothGatt gatt, BluetoothGattCharacteristic tx, byte[] in) {
        if (in.length >= 6 && (in[0] & 0xFF) == 0xA3 && (in[1] & 0xFF) == 0xA4) {
            KeyPacket command = (KeyPacket) new GattTransport().wrap(in);
            if (silent || command.getKey() != sessionKey) return;
            if (nack) {
                byte[] payload = new byte[18];
                payload[0] = (byte) command.getSequence();
                checksummed(gatt, tx, payload, 0);
                return;
            }
            int status;
            if (command.getSequence() == 0x02) {
                status = locked ? 0 : 1;
                locked = false;
            } else if (command.getSequence() == 0x03) {
                status = locked ? 1 : 0;
                locked = true;
            } else {
                status = 2;
            }
            KeyPacket reply = new KeyPacket();
            reply.setKey(sessionKey);
            reply.setSequence(command.getSequence());
            reply.setPayload(new byte[]{(byte) status});
            notify(gatt, tx, reply.getBytes());
        } else if (in.length == 20 && in[2] == 0x01 && ChecksumKt.verifyChecksum(in)) {
            sessionKey = 1 + random.nextInt(255);
            byte[] payload = new byte[18];
            payload[0] = (byte) sessionKey;
            checksummed(gatt, tx, payload, badChecksum ? 0x5A : 0);
        }
    }

    /** FB, the checksum (spoilt by xor when not 0), the 18 bytes. */
    private void checksummed(BluetoothGatt gatt, BluetoothGattCharacteristic tx, byte[] payload, int xor) {
        int sum = ChecksumKt.checksum(payload) ^ xor;
        byte[] frame = new byte[21];
        frame[0] = (byte) 0xFB;
        frame[1] = (byte) (sum >> 8);
        frame[2] = (byte) sum;
        System.arraycopy(payload, 0, frame, 3, 18);
        // 21 bytes do not fit one 20-byte notification: the frame goes out in two.
        notify(gatt, tx, Arrays.copyOfRange(frame, 0, 20));
        notify(gatt, tx, Arrays.copyOfRange(frame, 20, 21));
    }

    private void notify(BluetoothGatt gatt, BluetoothGattCharacteristic tx, byte[] value) {
        ShadowBluetoothGatt link = shadowOf(gatt);
        if (!notifying || !link.isConnected()) return;
        tx.setValue(value);
        link.getGattCallback().onCharacteristicChanged(gatt, tx, value);
    }
}
