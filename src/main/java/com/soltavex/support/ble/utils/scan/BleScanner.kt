/*
 * Holds the platform Bluetooth adapter as a singleton and drives legacy LE scans through a
 * BleScanCallback. init must run first; until then the adapter is null and the scan calls only
 * fire the callback hooks.
 */
package com.soltavex.support.ble.utils.scan

import android.app.Application
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.Context

object BleScanner {

    private var manager: BluetoothManager? = null
    private var adapter: BluetoothAdapter? = null

    fun init(app: Application) {
        manager = app.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
        adapter = manager?.adapter
    }

    private fun enableAdapter() {
        adapter?.let {
            if (!it.isEnabled) {
                // enable only starts switching the adapter on and returns before it is ready.
                adapter?.enable()
            }
        }
    }

    fun startScan(callback: BleScanCallback) {
        enableAdapter()
        callback.onScanStart()
        adapter?.startLeScan(callback)
    }

    fun stopScan(callback: BleScanCallback) {
        // The same callback instance passed to startScan must be given here for the platform to
        // stop that scan.
        callback.onScanStop()
        adapter?.stopLeScan(callback)
    }

}
