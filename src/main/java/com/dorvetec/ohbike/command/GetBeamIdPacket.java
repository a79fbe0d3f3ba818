/*
 * Passes an empty byte array, the key and another empty array to Packet.
 */
package com.dorvetec.ohbike.command;

public class GetBeamIdPacket extends Packet{
    public GetBeamIdPacket(byte[] key) {
        super(new byte[]{}, key, new byte[]{});
    }
}
