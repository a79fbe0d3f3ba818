/*
 * Common state for packets: a sequence number, an integer key, and a payload that starts as an
 * empty array and can never be set to null. Also provides scrambling and debug-only logging.
 */
package com.soltavex.support.ble.packet;

import android.util.Log;

import kotlin.jvm.internal.Intrinsics;

import com.soltavex.support.ble.command.Packet;
import com.soltavex.support.ble.core.Debug;

public abstract class BasePacket implements Packet {
  private int sequence;
  private int key;
  private byte[] payload = new byte[0];

  public final void setPayload(byte[] value) {
    Intrinsics.checkParameterIsNotNull(value, "<set-?>");
    this.payload = value;
  }
  public final byte[] getPayload() {
    return this.payload;
  }
  public final int getKey() {
    return this.key;
  }
  public final void setKey(int value) {
    this.key = value;
  }
  public final int getSequence() {
    return this.sequence;
  }
  public final void setSequence(int value) {
    this.sequence = value;
  }

  /**
   * 将原始封包加扰：前三字节不变，第四字节加 50，其余字节与原第四字节异或。
   */
  public final byte[] scramble(byte[] command) {
    Intrinsics.checkParameterIsNotNull(command, "command");
    // Needs at least four bytes, or indexing throws ArrayIndexOutOfBoundsException. The XOR uses
    // the original fourth byte, not the shifted one: for 0x10, byte 3 becomes 0x42 and a following
    // 0x01 becomes 0x11. Sums past 127 wrap, so 0xF0 becomes 0x22; FrameParser subtracts 50 to
    // recover it.
    byte[] scrambled = new byte[command.length];
    scrambled[0] = command[0];
    scrambled[1] = command[1];
    scrambled[2] = command[2];
    scrambled[3] = (byte)(command[3] + 50);
    int length = command.length;
    for (int i = 4; i < length; i++) {
      scrambled[i] = (byte)(command[i] ^ command[3]);
    }
    return scrambled;
  }

  public final void log(String msg) {
    Intrinsics.checkParameterIsNotNull(msg, "message");
    if (Debug.INSTANCE.isDebug()) {
      Log.d(getClass().getSimpleName(), msg);
    }
  }
}
