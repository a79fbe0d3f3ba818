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
import no.nordicsemi.android.ble.a.e_2
import no.nordicsemi.android.ble.a.f
import no.nordicsemi.android.ble.a.k

/**
 * setReceiver must be called before notifications are enabled, because receiver is lateinit and
 * reading it unset throws UninitializedPropertyAccessException.
 */
abstract class BleConnection : no.nordicsemi.android.ble.a_2<BleCallback>(BleHelper.getApplication()), BleTransport {
    private lateinit var receiver: no.nordicsemi.android.ble.a.c_2

    override fun setReceiver(receiver: no.nordicsemi.android.ble.a.c_2) {
        this.receiver = receiver
    }

    override fun setCallback(callback: BleCallback) {
        do__4(callback)
    }

    private var servicesReady = false

    override fun ayI(): a_3 {
        return serviceDiscovery
    }

    override fun ayJ(): Boolean {
        return !servicesReady
    }

    private val serviceDiscovery = ServiceDiscovery()

    inner class ServiceDiscovery : a_3() {

        override fun initialize() {
            enableNotifications()
        }

        override fun int__3(gatt: BluetoothGatt): Boolean {
            val service = gatt.getService(serviceUuid)
            if (service != null) {
                readCharacteristic = service.getCharacteristic(readUuid)
                writeCharacteristic = service.getCharacteristic(writeUuid)
            }
            // Ready only when both characteristics were found.
            servicesReady = readCharacteristic != null && writeCharacteristic != null
            return servicesReady
        }

        override fun ayS() {
            // Services are no longer available.
            readCharacteristic = null
            writeCharacteristic = null
        }
    }

    @Throws(ProtocolException::class)
    override fun writeText(mac: String) {
        // A null adapter passes this check and then fails below with code 3, because the safe call
        // yields null.
        if (bluetoothAdapter?.isEnabled == false) {
            throw ProtocolException(2, "蓝牙未打开")
        }
        val device = bluetoothAdapter?.getRemoteDevice(mac) ?: throw ProtocolException(3, "设备未找到")
        // A second call while an attempt is in progress returns silently without scanning again.
        // Every path that ends the attempt resets this flag.
        if (connecting) {
            return
        }
        connecting = true//////连接中
        // This allows one reconnect after the first failure. With 1, the first failure reconnects
        // and leaves 0, and the second failure reports onConnectFailed.
        retryCount = 1 //retry  number
        // 申请定位权限
        PermissionUtils.permission("android.permission-group.LOCATION").callback(object : PermissionUtils.PermissionCallback {
            override fun onGranted() {
                logMessage("权限已授权")
                dKO.onConnecting(device)
                // The device is scanned for by address for up to 5000 ms before connecting. If it
                // is not found, the attempt ends with onReady and not with a failure.
                val scanCallback = object : ScanCallback(device.address, 5000) {
                    override fun onDeviceFound(device: BluetoothDevice) {
                        logMessage("搜索到设备")
                        connectGatt(device)
                    }

                    override fun onDeviceNotFound() {
                        logMessage("没有搜索到设备")
                        dKO.onReady()//未搜索到设备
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
        this_(device)
                .bh(5000)
                .cO(false)
                .do__2(object : k {
                    override fun onRequestCompleted(it: BluetoothDevice) {
                        connecting = false//////连接结束
                    }
                })
                .do__3(object : e_2 {
                    override fun do__2(device: BluetoothDevice, errorCode: Int) {
                        logMessage("connect fail: $errorCode")
                        // 申请定位权限
                        PermissionUtils.permission("android.permission-group.LOCATION").callback(object : PermissionUtils.PermissionCallback {
                            override fun onGranted() {
                                logMessage("权限已授权")
                                val scanCallback = object : ScanCallback(device.address, 5000) {
                                    override fun onDeviceFound(device: BluetoothDevice) {
                                        logMessage("搜索到设备")
                                        // This is a post-decrement, so the check uses the value
                                        // before it drops. Starting from 1, it passes once and
                                        // then fails.
                                        if (retryCount-- > 0) connectGatt(device) else {
                                            dKO.onConnectFailed(device)
                                            connecting = false//////连接结束
                                        }
                                    }

                                    override fun onDeviceNotFound() {
                                        logMessage("没有搜索到设备")
                                        dKO.onReady()//未搜索到设备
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
                .do__4(object : f {
                    override fun ayR() {
                        connecting = false//////连接结束
                    }
                })
                .aER()
    }

    override fun close() {
        // This only acts while connected, so calling close during a scan or connect attempt does
        // nothing.
        if (isConnected2()) {
            aEh().aER()
        }
    }

    override fun isConnected2(): Boolean {
        return isConnected
    }

    /**
     * UUID of the service that holds both characteristics.
     */
    abstract val serviceUuid: UUID

    /**
     * UUID of the characteristic that notifications are received from.
     */
    abstract val readUuid: UUID

    /**
     * UUID of the characteristic that data is written to.
     */
    abstract val writeUuid: UUID

    private var readCharacteristic: BluetoothGattCharacteristic? = null
    private var writeCharacteristic: BluetoothGattCharacteristic? = null

    private var bluetoothManager: BluetoothManager? = BleHelper.getApplication().getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
    private var bluetoothAdapter: BluetoothAdapter? = bluetoothManager?.adapter
    private var connecting = false//////连接中
    private var retryCount = 0//////重试次数
    private fun logMessage(message: String) {
        Log.d(javaClass.simpleName, message)
    }

    /**
     * This reads readCharacteristic at call time, so it depends on service discovery having set it
     * first.
     */
    fun enableNotifications() {
        val characteristic = readCharacteristic
        if__2(characteristic).for_(receiver)
        for_(characteristic).aER() // 接收数据
    }

    private var lastData: ByteArray? = null
    private val dataReceiver: no.nordicsemi.android.ble.a.c_2 = object : no.nordicsemi.android.ble.a.c_2 {
        override fun onDataReceived(device: BluetoothDevice, data: no.nordicsemi.android.ble.b.a_2) {
            val newData = data.value
            if (lastData != null && newData != null && lastData!!.contentEquals(newData)) {
                return  // ignore duplicates
            }
            lastData = newData
            receiver.onDataReceived(device, data)
        }
    }

    /**
     * writeCharacteristic stays null until service discovery finds both characteristics, and it is
     * cleared again when services are lost.
     */
    override fun send(data: ByteArray) {
        do__7(writeCharacteristic, data).aER() // 写数据
    }

}
