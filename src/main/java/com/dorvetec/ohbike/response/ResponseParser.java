/*
 * Reads the first two bytes of a response as a big-endian code, so 0x02 0x01 gives 513; responses
 * shorter than three bytes give -1.
 */
package com.dorvetec.ohbike.response;

public class ResponseParser {
    public static int invalidCode = -1;
    public static int parseResponseCode(byte[] response) {
        if (response.length >= 3) {
            return (response[0] & 0xFF) <<8 | (response[1] & 0xFF);
        }
        else return invalidCode;
    }
}
