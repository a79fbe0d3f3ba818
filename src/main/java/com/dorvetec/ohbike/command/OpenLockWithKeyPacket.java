/*
 * A packet with an empty prefix whose tail holds the given lock key.
 */
package com.dorvetec.ohbike.command;

public class OpenLockWithKeyPacket extends Packet {
    public OpenLockWithKeyPacket(byte[] key, byte[] suffix, byte[] lockKey) {
        super(new byte[]{}, key, suffix);
        this.tail = lockKey;
    }
}
