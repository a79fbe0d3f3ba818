/*
 * Supplies BleConnection with fixed service, notify and write UUIDs. Each getter parses its string
 * anew on every call, and the three differ only in the first group's last digit.
 */
package com.soltavex.support.ble.callback.uuid;

import com.soltavex.support.ble.callback.BleConnection;

import java.util.UUID;

/**
 * Nordic UART 服务常用 UUID：写入、通知与服务本身。
 */
public final class UartUuids extends BleConnection {
    @Override
    public UUID getServiceUuid() {
        return UUID.fromString("6E400001-B5A3-F393-E0A9-E50E24DCCA9E");
    }

    @Override
    public UUID getNotifyUuid() {
        return UUID.fromString("6E400003-B5A3-F393-E0A9-E50E24DCCA9E");
    }

    @Override
    public UUID getWriteUuid() {
        return UUID.fromString("6E400002-B5A3-F393-E0A9-E50E24DCCA9E");
    }
}
