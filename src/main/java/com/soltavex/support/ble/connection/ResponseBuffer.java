/*
 * Hands a reply between threads: write stores the bytes, releases one permit and notifies any
 * listener, while awaitData blocks a reader until a permit arrives or the timeout passes, after
 * which read returns the last stored bytes.
 */
package com.soltavex.support.ble.connection;

import com.soltavex.support.ble.command.Device;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public class ResponseBuffer implements Device {
    private final Semaphore signal;
    private byte[] data;
    private int id;

    public final void setId(int id) {
        this.id = id;
    }

    public ResponseBuffer() {
        this.signal = new Semaphore(0, false);
        this.data = new byte[0];
    }

    /**
     * Draining permits means a reply written before reset cannot satisfy the next awaitData.
     */
    public void reset() {
        this.data = new byte[0];
        this.signal.drainPermits();
    }

    /**
     * Returns false on timeout or interruption; the interruption is swallowed.
     */
    public boolean awaitData(long timeout) {
        boolean acquired = false;


        try {
            acquired = this.signal.tryAcquire(timeout, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
        }

        return acquired;
    }

    public byte[] read() {
        return this.data;
    }

    private Device.DeviceListener listener;

    public void write(byte[] data) {
        this.data = data;
        this.signal.release();
        Device.DeviceListener deviceListener = this.listener;
        if (deviceListener != null) {
            deviceListener.onData(data);
        }

    }

}
