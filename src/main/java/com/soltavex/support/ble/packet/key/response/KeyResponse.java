/*
 * Holds the session key taken from a key reply.
 */
package com.soltavex.support.ble.packet.key.response;

import com.soltavex.support.ble.command.DataCallback;

/**
 * 获取 key 指令的应答：载荷第一个字节即会话 key。
 */
public class KeyResponse implements DataCallback {
    private int key;

    public KeyResponse() {
    }

    @Override
    public void onData(byte[] bytes) {
        // The byte is read unsigned, so 0xF0 gives 240. bytes must hold at least one byte.
        key = bytes[0] & 0xFF;
    }

    public int getKey() {
        return key;
    }
}
