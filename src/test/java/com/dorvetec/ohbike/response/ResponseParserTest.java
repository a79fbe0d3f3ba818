package com.dorvetec.ohbike.response;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The code of a lock's reply: its first two bytes, big-endian. */
public class ResponseParserTest {

    @Test
    public void codeBytesOf0x80AndAboveReadUnsigned() {
        assertEquals(0x0602, ResponseParser.parseResponseCode(new byte[]{0x06, 0x02, 0x04}));
        assertEquals(0x8090, ResponseParser.parseResponseCode(new byte[]{(byte) 0x80, (byte) 0x90, 0x01}));
        assertEquals(0x05F0, ResponseParser.parseResponseCode(new byte[]{0x05, (byte) 0xF0, 0x01}));
    }
}
