/*
 * Serializes an outgoing payload as a 20-byte frame: the 16-bit checksum of the payload, then the
 * payload itself, the same layout FrameParser.parseVerified reads back.
 */
package com.soltavex.support.ble.packet.message;

import com.soltavex.support.ble.error.ProtocolException;
import com.soltavex.support.ble.packet.BasePacket;
import com.soltavex.support.ble.utils.ByteCursor;
import com.soltavex.support.ble.utils.ChecksumKt;

/**
 * 基础 Payload 报文：长度校验后输出 16 位校验 + 载荷。
 */
public final class PayloadPacket extends BasePacket {
  @Override
  public byte[] getBytes() throws Throwable {
    int targetLength = 18;
    // The length must match exactly, so a 17- or 19-byte payload also throws ProtocolException
    // with code 10.
    if (getPayload().length != targetLength) {
      throw new ProtocolException(10,
        "payload长度不合法, 目标: " + targetLength + ", 当前: " + getPayload().length);
    }
    ByteCursor bc = new ByteCursor(targetLength + 2);
    bc.writeShort(ChecksumKt.checksum(getPayload()));
    bc.writeBytes(getPayload());
    return bc.buffer();
  }
}
