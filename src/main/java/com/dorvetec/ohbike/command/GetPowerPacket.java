/*
 * Passes an empty byte array, the key and another empty array to Packet.
 */
package com.dorvetec.ohbike.command;

public class GetPowerPacket extends Packet{
    public GetPowerPacket(byte[] key) {
        super(new byte[]{}, key, new byte[]{});
    }
}
