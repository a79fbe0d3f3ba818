/*
 * Builds a Device for a given command; creation may throw.
 */
package com.soltavex.support.ble.command;

public interface DeviceFactory {

    /**
     * 创建设备
     */
    Device createDevice(Command<?> command) throws Throwable;
}
