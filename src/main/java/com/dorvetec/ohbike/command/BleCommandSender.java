/*
 * Builds lock command packets, logs each one through LogUtil, then encrypts it and writes it to a
 * GATT characteristic. Every send method follows the same path: construct a packet, render it to
 * bytes, send a log request holding the hex form before encryption, and hand the bytes to
 * writeCommand. setCharacteristic must be called first, because writeCommand writes to the stored
 * characteristic. The encryption key is read from AppState2.bleLockInfo at each write.
 */
package com.dorvetec.ohbike.command;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import com.dorvetec.ohbike.model.AppState2;
import com.dorvetec.ohbike.util.ActivityUtil;
import com.dorvetec.ohbike.util.LogUtil;
import com.dorvetec.ohbike.wxapi.BaseActivity;

public class BleCommandSender {
    /**
     * Target characteristic shared by all sends; it is null until setCharacteristic runs.
     */
    public BluetoothGattCharacteristic characteristic;
    public void setCharacteristic(BluetoothGattCharacteristic characteristic) {
        this.characteristic = characteristic;
    }
    /**
     * The token goes into the packet as key and the password as suffix; a non-zero openLockType
     * adds three more bytes.
     */
    public void sendOpenLock(BluetoothGatt gatt, byte[] token, byte[] password, int openLockType, BaseActivity activity) {
        byte[] commands = new OpenLockPacket(token, password, openLockType).buildFullPacket();
        LogUtil.sendLogRequest(activity, "NativeBLE.sendOpenLockCommand", "{\"command\":\""+ ActivityUtil.bytesToHex(commands)+"\"}");
        writeCommand(gatt, commands);
    }
    /**
     * Uses buildShortPacket, whose bytes hold only the packet prefix (empty here) and lockKey, so
     * token and password are not part of the written bytes. It logs under the same label as
     * sendOpenLock.
     */
    public void  sendOpenLockWithKey(BluetoothGatt gatt, byte[] token, byte[] password, byte[] lockKey, BaseActivity activity) {
        byte[] commands = new OpenLockWithKeyPacket(token, password, lockKey).buildShortPacket();
        LogUtil.sendLogRequest(activity, "NativeBLE.sendOpenLockCommand", "{\"command\":\""+ ActivityUtil.bytesToHex(commands)+"\"}");
        writeCommand(gatt, commands);
    }
    /**
     * Takes no token, since this packet is built from three empty arrays.
     */
    public void sendGetToken(BluetoothGatt gatt, BaseActivity activity) {
        byte[] commands = new GetTokenPacket().buildFullPacket();
        LogUtil.sendLogRequest(activity, "NativeBLE.sendGetTokenCommand", "{\"command\":\""+ ActivityUtil.bytesToHex(commands)+"\"}");
        writeCommand(gatt, commands);
    }

    public void sendCloseKickScooter(BluetoothGatt gatt, byte[] token, byte[] password, BaseActivity activity) {
        byte[] commands = new CloseKickScooterPacket(token, password).buildFullPacket();
        LogUtil.sendLogRequest(activity, "NativeBLE.sendCloseKickScooterCommand", "{\"command\":\""+ ActivityUtil.bytesToHex(commands)+"\"}");
        writeCommand(gatt, commands);
    }

    public void sendGetPower(BluetoothGatt gatt, byte[] token, BaseActivity activity) {
        byte[] commands = new GetPowerPacket(token).buildFullPacket();
        LogUtil.sendLogRequest(activity, "NativeBLE.sendGetPowerCommand", "{\"command\":\""+ ActivityUtil.bytesToHex(commands)+"\"}");
        writeCommand(gatt, commands);
    }
    public void sendGetLockStatus(BluetoothGatt gatt, byte[] token, BaseActivity activity) {
        byte[] commands = new GetLockStatusPacket(token).buildFullPacket();
        LogUtil.sendLogRequest(activity, "NativeBLE.sendGetLockStatusCommand", "{\"command\":\""+ ActivityUtil.bytesToHex(commands)+"\"}");
        writeCommand(gatt, commands);
    }
    public void sendGetBeamId(BluetoothGatt gatt, byte[] token, BaseActivity activity) {
        byte[] commands = new GetBeamIdPacket(token).buildFullPacket();
        LogUtil.sendLogRequest(activity, "NativeBLE.sendGetBeamIdCommand", "{\"command\":\""+ ActivityUtil.bytesToHex(commands)+"\"}");
        writeCommand(gatt, commands);
    }

    /**
     * Encrypts with the key string's bytes in the platform default charset. When encrypt returns
     * null, nothing is written and the caller is not told. A null characteristic makes the write
     * throw NullPointerException.
     */
    private void writeCommand(BluetoothGatt gatt, byte[] commands) {
        byte[] encrypted = ActivityUtil.encrypt(commands, AppState2.bleLockInfo.encryptKey.getBytes());
        if (encrypted != null) {
            characteristic.setValue(encrypted);
            gatt.writeCharacteristic(characteristic);
        }
    }
}
