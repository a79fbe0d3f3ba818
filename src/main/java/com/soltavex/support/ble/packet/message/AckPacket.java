/*
 * Received reply built only through FACTORY; FrameParser.parseLength creates one with sequence 199
 * and the count-prefixed bytes as its payload.
 */
package com.soltavex.support.ble.packet.message;

import kotlin.jvm.internal.Intrinsics;

import com.soltavex.support.ble.command.Packet;
import com.soltavex.support.ble.packet.BasePacket;

/**
 * 响应报文：携带序列号与载荷数据。
 */
public final class AckPacket extends BasePacket {
  public static final Factory FACTORY = new Factory(null);

  /**
   * Yields no bytes, so an AckPacket serializes to nothing; its content is read through
   * getPayload.
   */
  @Override
  public byte[] getBytes() {
    return new byte[0];
  }

  public void setBuffer(byte[] buffer) {
    Intrinsics.checkParameterIsNotNull(buffer, "buffer");
     setPayload(buffer);
  }

  public static final class Factory {
    private Factory() {}

    public Factory(kotlin.jvm.internal.DefaultConstructorMarker marker) {
      this();
    }

    /**
     * A null buffer throws; the array is stored as given, not copied.
     */
    public final Packet create(int sequenceId, byte[] buffer) {
      Intrinsics.checkParameterIsNotNull(buffer, "buffer");
      AckPacket packet = new AckPacket();
      packet.setSequence(sequenceId);
      packet.setBuffer(buffer);
      return packet;
    }
  }
}
