/*
 * Turns A3 A4 frames from the notification stream into KeyPacket objects by undoing the XOR
 * scramble.
 */
package com.soltavex.support.ble.packet.key;

import com.soltavex.support.ble.command.Packet;
import com.soltavex.support.ble.packet.message.parser.FrameParser;

/**
 * 解析 GATT 通知字节流；A3 A4 帧解扰为 KeyPacket（与 BasePacket.scramble 相反）。
 */
public final class GattTransport extends FrameParser {
    @Override
    public Packet wrap(byte[] frame) {
        // The XOR mask is byte 3 minus 50, masked to 0..255. Key, sequence and each payload byte
        // from index 6 on are XORed with it.
        int randNum = (frame[3] - 50) & 0xFF;
        KeyPacket packet = new KeyPacket();
        packet.setKey((frame[4] ^ randNum) & 0xFF);
        packet.setSequence((frame[5] ^ randNum) & 0xFF);
        byte[] payload = new byte[frame.length - 6];
        for (int i = 0; i < payload.length; i++) {
            payload[i] = (byte) (frame[i + 6] ^ randNum);
        }
        packet.setPayload(payload);
        return packet;
    }
}
