/*
 * Scan listener that adds start and stop notices to the per-device results of the system
 * LeScanCallback.
 */
package com.soltavex.support.ble.utils.scan;

import android.bluetooth.BluetoothAdapter;

/**
 * BleScanner 的扫描回调：系统扫描结果之外，还在扫描开始和停止时通知。
 */
public interface BleScanCallback extends BluetoothAdapter.LeScanCallback {
    void onScanStart();

    void onScanStop();
}
