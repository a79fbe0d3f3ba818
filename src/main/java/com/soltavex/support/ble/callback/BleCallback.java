package com.soltavex.support.ble.callback;

/**
 * BLE 回调：在 Nordic BLE 库的回调之外增加 onReady()。
 */
public interface BleCallback extends no.nordicsemi.android.ble.b_2 {
    /**
     * An extra hook beyond the inherited library callbacks; EmptyBleCallback leaves it empty.
     */
    void onReady();
}
