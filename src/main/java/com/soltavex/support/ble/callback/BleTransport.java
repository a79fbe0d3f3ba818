package com.soltavex.support.ble.callback;

/**
 * BLE 传输抽象：数据写入、连接状态与回调设置。
 */
public interface BleTransport {
    void send(byte[] data);
    /**
     * Scans for the device with this address, then connects.
     * connect declares Throwable, so every caller must catch or rethrow it.
     */
    void connect(String address) throws Throwable;
    boolean isGattConnected();
    void setCallback(BleCallback callback);
    void setReceiver(no.nordicsemi.android.ble.callback.DataReceivedCallback callback);
    void close();
}
