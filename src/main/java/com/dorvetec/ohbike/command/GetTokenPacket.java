/*
 * A packet whose prefix, key and suffix are all empty arrays.
 */
package com.dorvetec.ohbike.command;

public class GetTokenPacket extends Packet{
    public GetTokenPacket() {
        super(new byte[]{}, new byte[]{}, new byte[]{});
    }
}
