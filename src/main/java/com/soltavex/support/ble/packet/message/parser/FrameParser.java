/*
 * Reads one packet from a byte queue by its first byte. 199 gives a count-prefixed AckPacket, 251
 * a checksum-verified 20-byte NackPacket, and 163 followed by 164 a header-plus-body frame handed
 * to the subclass through wrap. Any other byte, or a failed check, yields EmptyPacket.
 * InterruptedException from the queue passes straight to the caller.
 */
package com.soltavex.support.ble.packet.message.parser;

import android.util.Log;

import kotlin.jvm.internal.Intrinsics;

import com.soltavex.support.ble.command.Packet;
import com.soltavex.support.ble.command.PacketReader;
import com.soltavex.support.ble.core.Debug;
import com.soltavex.support.ble.packet.message.AckPacket;
import com.soltavex.support.ble.packet.message.EmptyPacket;
import com.soltavex.support.ble.packet.message.NackPacket;
import com.soltavex.support.ble.utils.ByteCursor;
import com.soltavex.support.ble.utils.ChecksumKt;

/**
 * 基础封包解析器：按首字节分派到长度模式/帧模式/校验模式。
 */
public abstract class FrameParser implements PacketReader {
  public static final Companion COMPANION = new Companion(null);

  /**
   * Scratch space reused by every frame read; parseFrame copies the filled part before calling
   * wrap, so wrap never receives this array.
   */
  private final byte[] frameBuffer = new byte[1024];

  @Override
  public Packet readPacket(PacketReader.ByteReader queue) throws InterruptedException {
    Intrinsics.checkParameterIsNotNull(queue, "queue");
    int cmdType = queue.readByte() & 0xFF;
    switch (cmdType) {
      case 199: return parseLength(queue);
      case 251: return parseVerified(queue);
      case 163: return parseFrame(queue);
      default: return new EmptyPacket();
    }
  }

  private Packet parseFrame(PacketReader.ByteReader queue) throws InterruptedException {
    Packet result;
    int cmdType = queue.readByte() & 0xFF;
    if (cmdType != 164) {
      result = new EmptyPacket();
    } else {
      frameBuffer[0] = (byte) 163;
      frameBuffer[1] = (byte) 164;
      frameBuffer[2] = queue.readByte();
      // The length byte plus one, so 0x05 means six body bytes and a 12-byte frame: six header
      // bytes plus the body.
      int len = (frameBuffer[2] & 0xFF) + 1;
      frameBuffer[3] = queue.readByte();
      frameBuffer[4] = queue.readByte();
      frameBuffer[5] = queue.readByte();
      // Undoes the +50 that scramble adds to byte 3, so 0x42 gives 16; the value is only logged.
      int randNum = (frameBuffer[3] - 50) & 0xFF;
      // Only 1 to 14 body bytes are accepted; on rejection the body bytes are left unread in the
      // queue.
      if (len < 1 || len > 14) {
        log("len error: " + len);
        result = new EmptyPacket();
      } else {
        log("len = " + len + ", randNum = " + randNum);
        for (int i = 0; i < len; i++) {
          frameBuffer[i + 6] = queue.readByte();
        }
        byte[] copy = ByteCursor.copyRange(frameBuffer, 0, len + 6);
        result = wrap(copy);
      }
    }
    return result;
  }

  private Packet parseVerified(PacketReader.ByteReader queue) throws InterruptedException {
    Packet result;
    // Always reads exactly 20 bytes before checking, whatever they hold.
    byte[] buffer = new byte[20];
    for (int i = 0; i < 20; i++) {
      buffer[i] = queue.readByte();
    }
    if (ChecksumKt.verifyChecksum(buffer)) {
      log("校验成功");
      NackPacket.Factory factory = NackPacket.FACTORY;
      // Drops the two leading bytes, where PayloadPacket places its checksum.
      byte[] copy = ByteCursor.copyRange(buffer, 2, 18);
      result = factory.create(251, copy);
    } else {
      log("校验失败");
      result = new EmptyPacket();
    }
    return result;
  }

  private Packet parseLength(PacketReader.ByteReader queue) throws InterruptedException {
    int count = queue.readByte() & 0xFF;
    // At most 20 bytes are allowed; a larger count returns EmptyPacket without reading them, while
    // a count of 0 gives an empty payload.
    if (count > 20) {
      return new EmptyPacket();
    }
    byte[] buffer = new byte[count];
    for (int i = 0; i < count; i++) {
      buffer[i] = queue.readByte();
    }
    return AckPacket.FACTORY.create(199, buffer);
  }

  /**
   * 由子类将完整帧包装为报文。
   */
  public abstract Packet wrap(byte[] frame);

  public final void log(String msg) {
    Intrinsics.checkParameterIsNotNull(msg, "message");
    if (Debug.INSTANCE.isDebug()) {
      Log.d(getClass().getSimpleName(), msg);
    }
  }

  public static final class Companion {
    private Companion() {}

    public Companion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
      this();
    }
  }
}
