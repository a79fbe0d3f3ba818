/*
 * Scans for one address. onScanStart arms a main-thread timer, onLeScan takes the first matching
 * device, and either path stops the scan through BleScanner. onScanStop cancels the timer.
 */
package com.soltavex.support.ble.utils.scan;

import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Looper;

/**
 * 按地址扫描一个设备：找到后停止扫描并回调 onDeviceFound；timeoutMillis 内未找到则停止扫描并回调
 * onDeviceNotFound。
 */
public abstract class ScanCallback implements BleScanCallback {
    private final String address;
    private final int timeoutMillis;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Guarded by this instance's lock, since scan results and the timer can run on different
     * threads. It decides whether found or not-found is reported.
     */
    private boolean found;

    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            synchronized (ScanCallback.this) {
                if (found) {
                    return;
                }
            }
            BleScanner.INSTANCE.stopScan(ScanCallback.this);
            onDeviceNotFound();
        }
    };

    public ScanCallback(String address, int timeoutMillis) {
        this.address = address;
        this.timeoutMillis = timeoutMillis;
    }

    public abstract void onDeviceFound(BluetoothDevice device);

    public abstract void onDeviceNotFound();

    @Override
    public void onScanStart() {
        synchronized (this) {
            // Reset so the same callback can serve a new scan.
            found = false;
        }
        // With timeoutMillis of 10000, not-found fires ten seconds after the start unless
        // onScanStop removes the timer first.
        handler.postDelayed(timeout, timeoutMillis);
    }

    @Override
    public void onScanStop() {
        handler.removeCallbacks(timeout);
    }

    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        synchronized (this) {
            // Results for other addresses, compared with case-sensitive equals, and any result
            // after the first match are ignored.
            if (found || !address.equals(device.getAddress())) {
                return;
            }
            found = true;
        }
        BleScanner.INSTANCE.stopScan(this);
        onDeviceFound(device);
    }
}
