package com.soltavex.support.ble.callback;

/**
 * BLE 传输抽象：数据写入、连接状态与回调设置。
 */
public interface BleTransport {
    void send(byte[] data);
    /**
     * writeText declares Throwable, so every caller must catch or rethrow it.
     */
    void writeText(String text) throws Throwable;
    boolean isConnected2();
    void setCallback(BleCallback callback);
    void setReceiver(no.nordicsemi.android.ble.callback.DataReceivedCallback callback);
    void close();
}
