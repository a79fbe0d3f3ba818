/*
 * Formats bytes as uppercase hex pairs joined by colons, so {0x0A, (byte)0xFF} gives "0A:FF" and
 * null gives "".
 */
package com.dorvetec.ohbike.util;

public class HexUtil {

    public static String toColonHex(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        StringBuffer sb = new StringBuffer(bytes.length * 2);
        for (int i = 0; i < bytes.length; i++) {
            if (i != 0) {
                sb.append(":");
            }
            appendHexByte(sb, bytes[i]);
        }
        return sb.toString();
    }

    private static void appendHexByte(StringBuffer stringBuffer, byte b) {
        // The & 15 masks off sign extension: for b = -1, b >> 4 is still -1, and -1 & 15 selects
        // 'F'.
        stringBuffer.append("0123456789ABCDEF".charAt((b >> 4) & 15));
        stringBuffer.append("0123456789ABCDEF".charAt(b & 15));
    }
}
