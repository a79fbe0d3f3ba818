package com.soltavex.support.ble.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 用于快速创建指令的控制类
 */
public class ByteArrayBuilder {

   /**
    * Bytes are kept boxed, so buffer() copies them out on each call and the builder keeps its
    * contents.
    */
   private List<Byte> data = new ArrayList<>();

   public ByteArrayBuilder putByte(int val) {
      // Only the low 8 bits are kept, so 0x1FF is stored as FF.
      data.add((byte) val);
      return this;
   }

   /**
    * 放原两个字节到缓存中
    *
    * @param val short int
    * @return ByteArrayBuilder
    */
   public ByteArrayBuilder putShort(int val) {
      // Big-endian, high byte first; bits above 16 are dropped, so 0x12345 gives 23 45.
      data.add((byte) (val >> 8));
      data.add((byte) (val));
      return this;
   }

   /**
    * 存原4个字节到缓存中存
    *
    * @param val int long
    * @return ByteArrayBuilder
    */
   public ByteArrayBuilder putInt(int val) {
      // Big-endian, so 0x01020304 gives 01 02 03 04.
      data.add((byte) (val >> 24));
      data.add((byte) (val >> 16));
      data.add((byte) (val >> 8));
      data.add((byte) (val));
      return this;
   }

   /**
    * 存原4个字节到缓存中存
    *
    * @param val int long
    * @return ByteArrayBuilder
    */
   public ByteArrayBuilder putLong32(long val) {
      // Writes only the low 32 bits, big-endian, so 0x100000001L gives 00 00 00 01.
      data.add((byte) (val >> 24));
      data.add((byte) (val >> 16));
      data.add((byte) (val >> 8));
      data.add((byte) (val));
      return this;
   }

   /**
    * 存原8个字节到缓存中存
    *
    * @param val int long
    * @return ByteArrayBuilder
    */
   public ByteArrayBuilder putLong(long val) {
      // All 8 bytes, most significant first.
      data.add((byte) (val >> 56));
      data.add((byte) (val >> 48));
      data.add((byte) (val >> 40));
      data.add((byte) (val >> 32));
      data.add((byte) (val >> 24));
      data.add((byte) (val >> 16));
      data.add((byte) (val >> 8));
      data.add((byte) (val));
      return this;
   }

   /**
    * 存原浮点型
    *
    * @param val float
    * @return ByteArrayBuilder
    */
   public ByteArrayBuilder putFloat(float val) {
      // Stores the IEEE 754 bit pattern big-endian, so 1.0f gives 3F 80 00 00.
      putLong32(Float.floatToIntBits(val));
      return this;
   }

   /**
    * 放原byte到缓存中
    *
    * @param val byte[]
    * @return ByteArrayBuilder
    */
   public ByteArrayBuilder putBytes(byte[] val) {
      // A null array adds nothing.
      if (val == null) {
         return this;
      }
      for (int i = 0; i < val.length; i++) {
         data.add(val[i]);
      }
      return this;
   }

   /**
    * 放原String到缓存中
    *
    * @param value String
    * @return ByteArrayBuilder
    */
   public ByteArrayBuilder putString(String value) {
      // Uses the platform default charset, and a null string throws NullPointerException.
      putBytes(value.getBytes());
      return this;
   }

   /**
    * 生成一个原byte原数组原
    */
   public byte[] buffer() {
      byte[] result = new byte[data.size()];
      for (int i = 0; i < data.size(); i++) {
         result[i] = data.get(i);
      }
      return result;
   }

   public int size() {
      return data.size();
   }

}
