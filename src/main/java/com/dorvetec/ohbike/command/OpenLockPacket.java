package com.dorvetec.ohbike.command;

public class OpenLockPacket extends Packet{
    public OpenLockPacket(byte[] key, byte[] suffix, int deposit) {
        super(new byte[]{}, key, suffix);
        this.extra = toThreeBytes(deposit);
    }
}
