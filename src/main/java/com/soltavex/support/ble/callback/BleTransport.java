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
    void setBondCallback(no.nordicsemi.android.ble.a.c_2 callback);
    void close();
}
