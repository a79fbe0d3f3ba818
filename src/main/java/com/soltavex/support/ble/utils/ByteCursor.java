/*
 * Reads and writes a byte array through one position that every call advances, so reads and writes
 * share the same index. Writes are big-endian, and writing past the array end throws
 * ArrayIndexOutOfBoundsException; an array passed in is used directly, not copied.
 */
package com.soltavex.support.ble.utils;

public class ByteCursor {
   private int mPosition;
   private byte[] data;

   public ByteCursor(int size) {
      data = new byte[size];
      mPosition = 0;
   }

   public ByteCursor(byte[] bytes) {
      data = bytes;
      mPosition = 0;
   }

   public ByteCursor writeByte(int val) {
      data[mPosition++] = (byte) (val);
      return this;
   }

   public ByteCursor writeShort(int val) {
      data[mPosition++] = (byte) (val >> 8);
      data[mPosition++] = (byte) (val);
      return this;
   }

   public ByteCursor writeBytes(byte[] val) {
      if (val == null) {
         return this;
      }
      for (byte b : val) {
         data[mPosition++] = b;
      }
      return this;
   }

   public int readUnsignedByte() {
      return data[mPosition++] & 0xFF;
   }

   public byte[] getBytes(int len) {
      byte[] result = new byte[len];
      System.arraycopy(data, mPosition, result, 0, len);
      mPosition += len;
      return result;
   }

   /**
    * Returns the whole array, including bytes past the position that were never written.
    */
   public byte[] buffer() {
      return data;
   }

   public static byte[] copyRange(byte[] source, int start, int length) {
      byte[] bytes = new byte[length];
      System.arraycopy(source, start, bytes, 0, length);
      return bytes;
   }
}
