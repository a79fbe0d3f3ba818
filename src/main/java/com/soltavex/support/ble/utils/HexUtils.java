/*
 * Formats bytes as two-digit lowercase hex pairs joined by a separator, and ints as hex with an
 * optional 0x prefix.
 */
package com.soltavex.support.ble.utils;

public class HexUtils {
   public static String toHex(byte[] buffer) {
      return toHex(buffer, " ");
   }

   public static String toHex(byte[] buffer, String splite) {
      if (buffer == null) {
         return "";
      }
      return toHex(buffer, 0, buffer.length, splite);
   }

   /**
    * A null buffer gives null here but an empty string from the two-argument overload; bytes
    * {0x0A, 0xFF} with a space give "0a ff".
    */
   public static String toHex(byte[] buffer, int offset, int length, String splite) {
      if (buffer == null) {
         return null;
      }
      StringBuilder sb = new StringBuilder();
      for (int i = offset; i < offset + length; i++) {
         String stmp = Integer.toHexString(buffer[i] & 0xFF);
         if (stmp.length() < 2) {
            sb.append("0");
            sb.append(stmp);
         } else {
            sb.append(stmp);
         }
         if (i < offset + length - 1) {
            sb.append(splite);
         }
      }
      return sb.toString();
   }

   /**
    * Negative values show their 32-bit two's complement, so -1 gives ffffffff.
    */
   public static String toHexString(int a, boolean add0x) {
      String hex = Integer.toHexString(a);
      return add0x ? "0x" + hex : hex;
   }

   public static String valueOf(int a) {
      return toHexString(a, true);
   }

}
