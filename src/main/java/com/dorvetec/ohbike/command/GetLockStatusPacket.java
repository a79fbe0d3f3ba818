/*
 * Passes an empty byte array, the key and another empty array to Packet.
 */
package com.dorvetec.ohbike.command;

public class GetLockStatusPacket extends Packet{
    public GetLockStatusPacket(byte[] key) {
        super(new byte[]{}, key, new byte[]{});
    }
}
