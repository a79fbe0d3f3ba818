/*
 * Supplies a byte array on demand through a single getter.
 */
package com.soltavex.support.ble.command;

public interface DataSource {
    byte[] getBytes();
}
