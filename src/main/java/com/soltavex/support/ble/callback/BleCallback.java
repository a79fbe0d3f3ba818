package com.soltavex.support.ble.callback;

import android.bluetooth.BluetoothDevice;

/**
 * BLE 回调：在 Nordic BLE 库的回调之外增加 onReady()。
 */
public interface BleCallback extends no.nordicsemi.android.ble.BleManagerCallbacks {
    /**
     * An extra hook beyond the inherited library callbacks; EmptyBleCallback leaves it empty.
     */
    void onReady();

    /**
     * BleConnection reports here when its one reconnect after a failed connect has been used up.
     */
    void onConnectFailed(BluetoothDevice device);
}
