/*
 * No-op base for BleCallback, so a listener overrides only the callbacks it needs. Every callback
 * that takes object arguments still rejects null ones through Kotlin's parameter checks, which
 * throw instead of returning.
 */
package com.soltavex.support.ble.callback;

import android.bluetooth.BluetoothDevice;

import kotlin.jvm.internal.Intrinsics;

/**
 * 空实现：便于上层只覆写需要的回调。
 */
public class EmptyBleCallback implements BleCallback {
    /**
     * Takes no arguments, so there is nothing to check and the call does nothing.
     */
    @Override
    public void onDeviceNotFound() {}

    /**
     * Throws on a null device and otherwise does nothing, the same as the Nordic callbacks below.
     */
    @Override
    public void onConnectFailed(BluetoothDevice device) {
        Intrinsics.checkParameterIsNotNull(device, "device");
    }

    /**
     * Each override only passes its object arguments, with their parameter names, to
     * Intrinsics.checkParameterIsNotNull and does nothing else. Overriding one replaces that call too.
     */
    @Override
    public void onDeviceConnecting(BluetoothDevice device) {
        Intrinsics.checkParameterIsNotNull(device, "device");
    }

    @Override
    public void onDeviceConnected(BluetoothDevice device) {
        Intrinsics.checkParameterIsNotNull(device, "device");
    }

    /**
     * Both device and message are checked; errorCode is a primitive, so any value, including zero
     * or a negative one, passes through untouched.
     */
    @Override
    public void onError(BluetoothDevice device, String message, int errorCode) {
        Intrinsics.checkParameterIsNotNull(device, "device");
        Intrinsics.checkParameterIsNotNull(message, "message");
    }

    /**
     * Only the device is checked; the boolean flag is ignored whatever its value.
     */
    @Override
    public void onServicesDiscovered(BluetoothDevice device, boolean optionalServicesFound) {
        Intrinsics.checkParameterIsNotNull(device, "device");
    }

    @Override
    public void onDeviceDisconnecting(BluetoothDevice device) {
        Intrinsics.checkParameterIsNotNull(device, "device");
    }

    @Override
    public void onDeviceDisconnected(BluetoothDevice device) {
        Intrinsics.checkParameterIsNotNull(device, "device");
    }

    @Override
    public void onLinkLossOccurred(BluetoothDevice device) {
        Intrinsics.checkParameterIsNotNull(device, "device");
    }

    @Override
    public void onDeviceReady(BluetoothDevice device) {
        Intrinsics.checkParameterIsNotNull(device, "device");
    }

    @Override
    public void onBondingRequired(BluetoothDevice device) {
        Intrinsics.checkParameterIsNotNull(device, "device");
    }

    @Override
    public void onBonded(BluetoothDevice device) {
        Intrinsics.checkParameterIsNotNull(device, "device");
    }

    @Override
    public void onBondingFailed(BluetoothDevice device) {
        Intrinsics.checkParameterIsNotNull(device, "device");
    }

    @Override
    public void onDeviceNotSupported(BluetoothDevice device) {
        Intrinsics.checkParameterIsNotNull(device, "device");
    }
}
