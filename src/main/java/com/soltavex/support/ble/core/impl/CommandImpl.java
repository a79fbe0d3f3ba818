/*
 * Carries packets over a BleTransport. Notification bytes go one by one into a CommandQueue. A
 * daemon reader thread pulls whole packets out with the configured reader and dispatches them, and
 * send writes a packet's bytes to the transport. open registers callbacks, starts the reader and
 * connects. close shuts the transport and interrupts the reader.
 */
package com.soltavex.support.ble.core.impl;

import android.bluetooth.BluetoothDevice;

import com.soltavex.support.ble.callback.BleTransport;
import com.soltavex.support.ble.command.Packet;
import com.soltavex.support.ble.connection.RequestBuilder;
import com.soltavex.support.ble.core.BaseCommandHandler;
import com.soltavex.support.ble.core.CommandQueue;
import com.soltavex.support.ble.utils.HexUtils;

import no.nordicsemi.android.ble.callback.DataReceivedCallback;
import no.nordicsemi.android.ble.data.Data;

/**
 * 通过 BleTransport 收发数据：通知数据作为字节流放入 CommandQueue，读包线程用 PacketReader 从中
 * 拆出数据包并分发；send 写出数据包的字节。
 */
public final class CommandImpl extends BaseCommandHandler {
    private final BleTransport profile;
    private final String address;
    private final CommandQueue queue = new CommandQueue(1024);
    private Thread readerThread;

    private final DataReceivedCallback receiver = new DataReceivedCallback() {
        @Override
        public void onDataReceived(BluetoothDevice device, Data data) {
            byte[] value = data.getValue();
            if (value == null) {
                return;
            }
            logDebug("receive: " + HexUtils.toHex(value));
            // Bytes are queued singly, so packet boundaries do not have to match notification
            // boundaries; the reader reassembles packets from the stream.
            for (byte b : value) {
                queue.put(b);
            }
        }
    };

    public CommandImpl(RequestBuilder<?> build) {
        this.profile = build.getProfile();
        this.address = build.getAddress();
        setReader(build.getAdapter());
    }

    /**
     * Registers the callbacks on the transport, starts the packet reader and connects to the
     * address (scan, then connect). A failure to start goes to onError.
     */
    @Override
    public void open() {
        profile.setCallback(getCallback());
        profile.setReceiver(receiver);
        // The reader starts before connect so queued notifications are drained from the first
        // byte.
        startReader();
        try {
            profile.connect(address);
        } catch (Throwable e) {
            onError(e);
        }
    }

    @Override
    public void close() {
        profile.close();
        stopReader();
    }

    @Override
    public void send(Packet packet) throws Throwable {
        byte[] bytes = packet.getBytes();
        logDebug("send: " + HexUtils.toHex(bytes));
        profile.send(bytes);
    }

    private synchronized void startReader() {
        // A second open while a reader runs keeps the existing thread. The queue is cleared only
        // when a new thread starts, so leftover bytes from an earlier session are not read as a
        // new packet.
        if (readerThread != null) {
            return;
        }
        queue.clear();
        readerThread = new Thread(new Runnable() {
            @Override
            public void run() {
                readPackets();
            }
        }, "BLE packet reader");
        // Daemon, so a reader blocked on the queue does not keep the process alive.
        readerThread.setDaemon(true);
        readerThread.start();
    }

    private synchronized void stopReader() {
        if (readerThread != null) {
            // The interrupt ends the loop at the isInterrupted check or through the
            // InterruptedException from the read. Clearing the field lets the next open start a
            // fresh thread.
            readerThread.interrupt();
            readerThread = null;
        }
    }

    private void readPackets() {
        try {
            while (!Thread.currentThread().isInterrupted()) {
                dispatchPacket(getReader().readPacket(queue));
            }
        } catch (InterruptedException e) {
            // closed
        }
    }
}
