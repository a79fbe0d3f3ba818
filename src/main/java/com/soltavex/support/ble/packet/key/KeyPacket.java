/*
 * Builds the outgoing keyed frame from this packet's key, sequence and payload, and returns it
 * scrambled.
 */
package com.soltavex.support.ble.packet.key;

import com.soltavex.support.ble.packet.BasePacket;
import com.soltavex.support.ble.utils.ByteCursor;

import java.util.Random;

/**
 * 带 key 的报文：A3 A4 (载荷长度-1) 随机数 key 序号 载荷，发送前经 scramble 加扰（GattTransport 解扰）。
 */
public final class KeyPacket extends BasePacket {
    private static final Random RANDOM = new Random();

    @Override
    public byte[] getBytes() {
        byte[] payload = getPayload();
        // Six header bytes plus the payload. A 4-byte payload writes 3 into byte 2, giving a
        // 10-byte frame. Byte 3 is a fresh random value on each call.
        byte[] frame = new ByteCursor(6 + payload.length)
                .writeByte(0xA3)
                .writeByte(0xA4)
                .writeByte(payload.length - 1)
                .writeByte(RANDOM.nextInt(256))
                .writeByte(getKey())
                .writeByte(getSequence())
                .writeBytes(payload)
                .buffer();
        return scramble(frame);
    }
}
