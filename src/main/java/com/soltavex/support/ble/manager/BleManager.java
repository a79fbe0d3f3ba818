/*
 * Single shared entry point holding one DeviceApi, so every caller builds commands through the
 * same instance.
 */
package com.soltavex.support.ble.manager;

/**
 * 设备指令入口：getDevice() 返回构造设备指令的 DeviceApi。
 */
public final class BleManager {
    public static final BleManager INSTANCE = new BleManager();

    private final DeviceApi device = new DeviceApi();

    private BleManager() {
    }

    public final DeviceApi getDevice() {
        return device;
    }
}
