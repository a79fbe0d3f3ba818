package com.soltavex.support.ble.callback;

import android.bluetooth.BluetoothDevice;

/**
 * BLE 回调：在 Nordic BLE 库的回调之外增加 onDeviceNotFound()。
 */
public interface BleCallback extends no.nordicsemi.android.ble.BleManagerCallbacks {
    /**
     * BleConnection reports here when its scan by address did not find the device.
     */
    void onDeviceNotFound();

    /**
     * BleConnection reports here when its one reconnect after a failed connect has been used up.
     */
    void onConnectFailed(BluetoothDevice device);
}
