/*
 * Contract for a packet link: open, send packets and close, plus listener types for incoming
 * packets and errors.
 */
package com.soltavex.support.ble.command;

public interface Connection {

    void open();

    void close();

    void send(Packet packet) throws Throwable;
    /**
     * 数据交互的listener定义
     */
    interface DataListener {
        void onPacket(Packet pack);
    }


    /**
     * 异常回调
     */
    interface ErrorListener {
        void onError(Throwable e);
    }
}
