package com.soltavex.support.ble.callback;

import android.bluetooth.BluetoothDevice;

import c.b.b.f;

/**
 * 空实现：便于上层只覆写需要的回调。
 */
public class EmptyBleCallback implements BleCallback {
    @Override
    public void onReady() {}

    /**
     * Each override only passes its object arguments, with their parameter names, to f.goto_ and
     * does nothing else. Overriding one replaces that call too.
     */
    @Override
    public void char_(BluetoothDevice device) {
        f.goto_(device, "device");
    }

    @Override
    public void do__3(BluetoothDevice device) {
        f.goto_(device, "device");
    }

    @Override
    public void do__4(BluetoothDevice device, String message, int flag) {
        f.goto_(device, "device");
        f.goto_(message, "message");
    }

    @Override
    public void do__2(BluetoothDevice device, boolean ack) {
        f.goto_(device, "device");
    }

    @Override
    public void else_(BluetoothDevice device) {
        f.goto_(device, "device");
    }

    @Override
    public void for__2(BluetoothDevice device) {
        f.goto_(device, "device");
    }

    @Override
    public void goto_(BluetoothDevice device) {
        f.goto_(device, "device");
    }

    @Override
    public void if__2(BluetoothDevice device) {
        f.goto_(device, "device");
    }

    @Override
    public void int_(BluetoothDevice device) {
        f.goto_(device, "device");
    }

    @Override
    public void long_(BluetoothDevice device) {
        f.goto_(device, "device");
    }

    @Override
    public void new_(BluetoothDevice device) {
        f.goto_(device, "device");
    }

    @Override
    public void try_(BluetoothDevice device) {
        f.goto_(device, "device");
    }
}
