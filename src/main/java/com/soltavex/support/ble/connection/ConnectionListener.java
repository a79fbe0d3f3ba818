/*
 * Receives the connection, bonding, service discovery, not-found timeout, error and disconnect
 * events that a Connection forwards from its link.
 */
package com.soltavex.support.ble.connection;

import android.bluetooth.BluetoothDevice;

public interface ConnectionListener {

    void onServicesDiscovered();


    void onPaired();

    void onTimeout();

    void onError(BluetoothDevice device,String message, int code);

    void onConnected();

    void onDisconnected();

    void onReady();
}
