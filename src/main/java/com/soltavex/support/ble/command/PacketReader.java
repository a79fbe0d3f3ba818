/*
 * Reads one Packet by pulling single bytes from a ByteReader, which may block and be interrupted.
 */
package com.soltavex.support.ble.command;

/**
 * 包数据读取
 */
public interface PacketReader {

    /**
     * 读取一个数据包
     */
    Packet readPacket(ByteReader byteReader) throws InterruptedException;


    interface ByteReader {
        byte readByte() throws InterruptedException;
    }
}
