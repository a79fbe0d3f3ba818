/*
 * A packet with an empty prefix whose extra holds openLockType as three bytes.
 */
package com.dorvetec.ohbike.command;

public class OpenLockPacket extends Packet{
    public OpenLockPacket(byte[] key, byte[] suffix, int openLockType) {
        super(new byte[]{}, key, suffix);
        this.extra = toThreeBytes(openLockType);
    }
}
