/*
 * Lays out command fields in a fixed 16-byte buffer. The constructor copies prefix, key and
 * suffix, and subclasses may set extra or tail afterwards, before the first build. buildFullPacket
 * writes prefix, suffix, key and extra in that order, while buildShortPacket writes only prefix
 * and tail. The buffer is filled once and reused, so changing the fields after the first build
 * does not alter the output.
 */
package com.dorvetec.ohbike.command;

import android.util.Log;

import java.nio.ByteBuffer;

public class Packet {
    protected ByteBuffer buffer;
    protected byte[] prefix;
    protected byte[] suffix;
    protected byte[] key;
    protected byte[] extra;
    protected byte[] tail;
    /**
     * Each argument is cloned, so none may be null, and later edits to the caller's arrays do not
     * reach the packet.
     */
    public Packet(byte[] prefix, byte[] key, byte[] suffix) {
        this.prefix = prefix.clone();
        this.suffix = suffix.clone();
        this.key = key.clone();
    }
    /**
     * Writes suffix before key, which is not the constructor's argument order. The parts together
     * must fit in 16 bytes, or put throws BufferOverflowException. The result is the whole 16-byte
     * backing array, with unused trailing bytes left zero.
     */
    public byte[] buildFullPacket() {
        if (prefix != null && key != null && suffix != null) {
            if (buffer == null) {
                buffer = ByteBuffer.allocate(16);
                buffer.put(prefix);
                buffer.put(suffix);
                buffer.put(key);
                if (extra != null) buffer.put(extra);
            }
            if (buffer.capacity()<16) {
                try {
                    buffer.put(new byte[16-buffer.capacity()]);
                    // padding with 0x00 at the end.
                }
                catch (Exception e) {
                    Log.d("","");
                }
            }
            buffer.flip();
            return buffer.array();
        }
        else {
            try {
                throw new Exception("wrong bluetooth data");
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    /**
     * Writes prefix and tail only; key, suffix and extra are left out.
     */
    public byte[] buildShortPacket() {
        if (prefix != null) {
            if (buffer == null) {
                buffer = ByteBuffer.allocate(16);
                buffer.put(prefix);
                if (tail != null) buffer.put(tail);
            }
            if (buffer.capacity()<16) {
                try {
                    buffer.put(new byte[16-buffer.capacity()]);
                    // padding with 0x00 at the end.
                }
                catch (Exception e) {
                    Log.d("","");
                }
            }
            buffer.flip();
            return buffer.array();
        }
        else {
            try {
                throw new Exception("wrong bluetooth data");
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    /**
     * Keeps the low 24 bits of input in big-endian order, and an input of 0 returns null so no
     * extra bytes are written. For 0x010203 the four shifted bytes are 00 01 02 03 and the result
     * is 01 02 03; higher bits are dropped.
     */
    public byte[] toThreeBytes(int input) {
        if (input == 0) return null;
        byte[] threeBytes = new byte[3];
        byte[] array = new byte[4];
        for (int i=0; i<4; i++) {
            array[i] = (byte)(input >> (24 -i*8));
        }
        System.arraycopy(array, 1, threeBytes, 0, 3);

        return threeBytes;
    }
}
