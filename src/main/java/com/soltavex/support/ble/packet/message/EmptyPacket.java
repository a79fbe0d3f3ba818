/*
 * Returned by FrameParser for unknown type bytes, rejected lengths or failed checksums.
 */
package com.soltavex.support.ble.packet.message;

import com.soltavex.support.ble.command.Packet;

/**
 * 空包：解析失败或无内容时使用的占位报文。
 */
public final class EmptyPacket implements Packet {
  @Override
  public byte[] getBytes() {
    return new byte[0];
  }
}
