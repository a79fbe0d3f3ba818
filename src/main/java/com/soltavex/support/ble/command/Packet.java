package com.soltavex.support.ble.command;

/**
 * 数据包
 */
public interface Packet {

    /**
     * 包转成字节数据
     */
    byte[] getBytes() throws Throwable;
}
