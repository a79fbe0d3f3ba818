/*
 * Passes an empty byte array, the key and the suffix to Packet.
 */
package com.dorvetec.ohbike.command;

public class CloseKickScooterPacket extends Packet{
    public CloseKickScooterPacket(byte[] key, byte[] suffix) {
        super(new byte[]{}, key, suffix);
    }
}
