package com.dorvetec.ohbike.command;

public class OpenLockWithKeyPacket extends Packet {
    public OpenLockWithKeyPacket(byte[] key, byte[] suffix, byte[] timestamp) {
        super(new byte[]{}, key, suffix);
        this.tail = timestamp;
    }
}
