/*
 * Callback that receives incoming raw bytes as one array.
 */
package com.soltavex.support.ble.command;

public interface DataCallback {
    void onData(byte[] bytes);
}
