package com.soltavex.support.ble.command;

public interface Device {

    /**
     * 数据监听
     */
    interface DeviceListener {
        void onData(byte[] data);
    }

    /**
     * 写入数据
     */
    void write(byte[] data);

    /**
     * 读取数据
     */
    byte[] read();

    /**
     * Return true if data available
     */
    boolean awaitData(long timeoutMillis);

    void reset();
}
