/*
 * Manages one BLE link to a device given by its address string, on top of the Nordic BleManager.
 * Connect checks the adapter, asks for the location permission group, scans for the address and
 * only then opens GATT, retrying once after a failure. The inner discovery callback resolves the
 * notify and write characteristics from the UUIDs subclasses supply, and then subscribes to
 * notifications through dataReceiver. Incoming payloads pass a duplicate filter before reaching
 * the receiver from setReceiver, and send writes to the write characteristic. The connecting flag
 * is shared by all these callbacks and cleared when an attempt succeeds, is denied, is invalid,
 * fails for good or finds no device.
 */
package com.soltavex.support.ble.callback

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothManager
import android.content.Context
import android.util.Log
import com.soltavex.support.ble.BleHelper
import com.soltavex.support.ble.error.ProtocolException
import com.soltavex.support.ble.utils.permission.PermissionUtils
import com.soltavex.support.ble.utils.scan.BleScanner
import com.soltavex.support.ble.utils.scan.ScanCallback
import java.util.UUID
import no.nordicsemi.android.ble.callback.FailCallback
import no.nordicsemi.android.ble.callback.InvalidRequestCallback
import no.nordicsemi.android.ble.callback.SuccessCallback

abstract class BleConnection : no.nordicsemi.android.ble.BleManager<BleCallback>(BleHelper.INSTANCE.application), BleTransport {
    /**
     * Must be set through setReceiver before the first notification arrives, because dataReceiver
     * forwards to it with no initialization check.
     */
    private lateinit var receiver: no.nordicsemi.android.ble.callback.DataReceivedCallback

    override fun setReceiver(receiver: no.nordicsemi.android.ble.callback.DataReceivedCallback) {
        this.receiver = receiver
    }

    override fun setCallback(callback: BleCallback) {
        setGattCallbacks(callback)
    }

    /**
     * Result of the latest service lookup; it is false until a discovery finds both
     * characteristics.
     */
    private var servicesReady = false

    override fun getGattCallback(): BleManagerGattCallback {
        return serviceDiscovery
    }

    override fun shouldClearCacheWhenDisconnected(): Boolean {
        // When the service or either characteristic was missing, cached GATT services are dropped
        // on disconnect, so the next connection discovers them afresh.
        return !servicesReady
    }

    private val serviceDiscovery = ServiceDiscovery()

    protected inner class ServiceDiscovery : BleManagerGattCallback() {

        override fun initialize() {
            // The Nordic manager runs this only after isRequiredServiceSupported returned true, so
            // notifyCharacteristic is set by now.
            enableNotifications()
        }

        override fun isRequiredServiceSupported(gatt: BluetoothGatt): Boolean {
            val service = gatt.getService(serviceUuid)
            // If the service is absent, the fields keep their old values, which
            // onDeviceDisconnected has already cleared after any earlier link.
            if (service != null) {
                notifyCharacteristic = service.getCharacteristic(notifyUuid)
                writeCharacteristic = service.getCharacteristic(writeUuid)
            }
            // Ready only when both characteristics were found.
            servicesReady = notifyCharacteristic != null && writeCharacteristic != null
            return servicesReady
        }

        override fun onDeviceDisconnected() {
            // Services are no longer available.
            notifyCharacteristic = null
            // Until the next discovery, send and enableNotifications read null from these fields.
            writeCharacteristic = null
        }
    }

    @Throws(ProtocolException::class)
    override fun connect(mac: String) {
        // A null adapter makes this null == false, which is false, so nothing is thrown here; the
        // next line then throws code 3 instead.
        if (bluetoothAdapter?.isEnabled == false) {
            throw ProtocolException(2, "蓝牙未打开")
        }
        val device = bluetoothAdapter?.getRemoteDevice(mac) ?: throw ProtocolException(3, "设备未找到")
        // A second connect during an attempt returns silently and leaves the first attempt
        // running.
        if (connecting) {
            return
        }
        connecting = true//////连接中
        // With 1 here, the fail path in connectGatt allows one retry. The first failure sees 1 > 0
        // and lowers it to 0. The second sees 0 > 0 as false and reports onConnectFailed, so each
        // connect call makes at most two GATT attempts.
        retryCount = 1 //retry  number
        // 申请定位权限
        PermissionUtils.permission("android.permission-group.LOCATION").callback(object : PermissionUtils.PermissionCallback {
            override fun onGranted() {
                logMessage("权限已授权")
                // This is reported before the scan, so listeners hear of the attempt even when the
                // device is then not found.
                callbacks.onDeviceConnecting(device)
                // The device is scanned for by address for up to 5000 ms before connecting. If it
                // is not found, the attempt ends with onDeviceNotFound and not with a failure.
                val scanCallback = object : ScanCallback(device.address, 5000) {
                    override fun onDeviceFound(device: BluetoothDevice) {
                        logMessage("搜索到设备")
                        // The GATT connection uses the instance returned by the scan, not the one
                        // from getRemoteDevice.
                        connectGatt(device)
                    }

                    override fun onDeviceNotFound() {
                        logMessage("没有搜索到设备")
                        callbacks.onDeviceNotFound()//未搜索到设备
                        connecting = false//////连接结束
                    }
                }
                BleScanner.startScan(scanCallback)
            }

            override fun onDenied() {
                logMessage("权限未授权")
                connecting = false//////连接结束
            }
        }).request()
    }

    private fun connectGatt(device: BluetoothDevice) {
        gattStarted = true // Nordic's isConnected reads a handler that its first connect() creates
        // The request uses a direct, non-auto connection with a 5000 ms timeout; each outcome
        // callback below decides when connecting is cleared.
        connect(device)
                .timeout(5000)
                .useAutoConnect(false)
                .done(object : SuccessCallback {
                    override fun onRequestCompleted(it: BluetoothDevice) {
                        connecting = false//////连接结束
                    }
                })
                .fail(object : FailCallback {
                    override fun onRequestFailed(device: BluetoothDevice, errorCode: Int) {
                        // A failure repeats the permission request and a fresh 5000 ms scan before
                        // any retry, so a device that has gone out of range ends in
                        // onDeviceNotFound rather than onConnectFailed.
                        logMessage("connect fail: $errorCode")
                        // 申请定位权限
                        PermissionUtils.permission("android.permission-group.LOCATION").callback(object : PermissionUtils.PermissionCallback {
                            override fun onGranted() {
                                logMessage("权限已授权")
                                val scanCallback = object : ScanCallback(device.address, 5000) {
                                    override fun onDeviceFound(device: BluetoothDevice) {
                                        logMessage("搜索到设备")
                                        // This is a post-decrement, so the comparison uses the
                                        // value before it is lowered.
                                        if (retryCount-- > 0) connectGatt(device) else {
                                            callbacks.onConnectFailed(device)
                                            connecting = false//////连接结束
                                        }
                                    }

                                    override fun onDeviceNotFound() {
                                        logMessage("没有搜索到设备")
                                        callbacks.onDeviceNotFound()//未搜索到设备
                                        connecting = false//////连接结束
                                    }
                                }
                                BleScanner.startScan(scanCallback)
                            }

                            override fun onDenied() {
                                logMessage("权限未授权")
                                connecting = false//////连接结束
                            }
                        }).request()
                    }
                })
                .invalid(object : InvalidRequestCallback {
                    override fun onInvalidRequest() {
                        // Invalid requests clear the flag without notifying any callback.
                        connecting = false//////连接结束
                    }
                })
                .enqueue()
    }

    override fun close() {
        // If no GATT connection was ever started, nothing is enqueued and close does nothing.
        if (isGattConnected()) {
            disconnect().enqueue()
        }
    }

    override fun isGattConnected(): Boolean {
        // gattStarted is checked first, so isConnected is not read before the first GATT connect;
        // nothing here sets gattStarted back to false.
        return gattStarted && isConnected
    }

    private var gattStarted = false

    /**
     * UUID of the service that holds both characteristics.
     */
    abstract val serviceUuid: UUID

    /**
     * UUID of the characteristic that notifications are received from.
     */
    abstract val notifyUuid: UUID

    /**
     * UUID of the characteristic that data is written to.
     */
    abstract val writeUuid: UUID

    private var notifyCharacteristic: BluetoothGattCharacteristic? = null
    private var writeCharacteristic: BluetoothGattCharacteristic? = null

    /**
     * Resolved once at construction from the application context held by BleHelper.
     */
    private var bluetoothManager: BluetoothManager? = BleHelper.INSTANCE.application.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
    private var bluetoothAdapter: BluetoothAdapter? = bluetoothManager?.adapter
    private var connecting = false//////连接中
    private var retryCount = 0//////重试次数
    private fun logMessage(message: String) {
        Log.d(javaClass.simpleName, message)
    }

    /**
     * This reads notifyCharacteristic at call time, so it depends on service discovery having set it
     * first.
     */
    fun enableNotifications() {
        // Copied once, so the notification callback and the enable request target the same
        // characteristic.
        val characteristic = notifyCharacteristic
        setNotificationCallback(characteristic).with(dataReceiver)
        enableNotifications(characteristic).enqueue() // 接收数据
    }

    /**
     * The last forwarded payload, kept for the life of this instance, so the comparison spans
     * reconnections.
     */
    private var lastData: ByteArray? = null
    private val dataReceiver: no.nordicsemi.android.ble.callback.DataReceivedCallback = object : no.nordicsemi.android.ble.callback.DataReceivedCallback {
        override fun onDataReceived(device: BluetoothDevice, data: no.nordicsemi.android.ble.data.Data) {
            val newData = data.value
            // Only consecutive repeats are dropped: payloads A, A, B, A forward A, B, A. A null
            // payload is forwarded and resets the comparison.
            if (lastData != null && newData != null && lastData!!.contentEquals(newData)) {
                return  // ignore duplicates
            }
            lastData = newData
            receiver.onDataReceived(device, data)
        }
    }

    override fun send(data: ByteArray) {
        // Uses the characteristic from the latest service discovery, which is null before
        // discovery and after a disconnect.
        writeCharacteristic(writeCharacteristic, data).enqueue() // 写数据
    }

}
