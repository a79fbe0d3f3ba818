/*
 * Abstract Connection base that holds a callback, a packet reader, data and error listeners and a
 * connected flag. The callback, reader and data listener are set from outside. Subclasses hand
 * parsed packets to dispatchPacket and failures to onError, which pass them to whichever listener
 * is set.
 */
package com.soltavex.support.ble.core;

import android.util.Log;

import com.soltavex.support.ble.callback.EmptyBleCallback;
import com.soltavex.support.ble.command.Connection;
import com.soltavex.support.ble.command.Packet;
import com.soltavex.support.ble.command.PacketReader;

/**
 * Base for connections that hold a BLE callback, a packet reader and listeners. Subclasses report
 * packets and errors through the helpers below.
 */
public abstract class BaseCommandHandler implements Connection {
    private EmptyBleCallback callback;
    private DataListener dataListener;
    private ErrorListener errorListener;
    private PacketReader reader;
    private boolean connected;

    protected final EmptyBleCallback getCallback() {
        return callback;
    }

    public final boolean isConnected() {
        return connected;
    }

    public final void setDataListener(DataListener dataListener) {
        this.dataListener = dataListener;
    }

    public final void setCallback(EmptyBleCallback callback) {
        this.callback = callback;
    }

    protected final void dispatchPacket(Packet pack) {
        // Copied to a local so the null check and the call use the same reference even if
        // setDataListener runs in between.
        DataListener dataListener = this.dataListener;
        if (dataListener != null) {
            dataListener.onPacket(pack);
        }
    }

    /**
     * With no error listener set, the stack trace is printed instead, so an error is not silently
     * dropped.
     */
    protected final void onError(Throwable e) {
        if (errorListener != null) {
            this.errorListener.onError(e);
        } else {
            e.printStackTrace();
        }
    }

    public final PacketReader getReader() {
        return reader;
    }

    /**
     * Returns this so setting the reader can be chained with other calls.
     */
    public final BaseCommandHandler setReader(PacketReader reader) {
        this.reader = reader;
        return this;
    }

    /**
     * Logs under the concrete subclass's simple name, and only while the Debug flag is on.
     */
    public void logDebug(String message) {
        if (Debug.INSTANCE.isDebug()) {
            Log.d(getClass().getSimpleName(), message);
        }
    }
}
