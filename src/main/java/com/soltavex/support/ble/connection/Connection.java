/*
 * Wraps a BaseCommandHandler link. The constructor registers this object as the link's data
 * listener and installs an inner callback that forwards most link events to the current
 * ConnectionListener, while onDeviceReady goes to onNewDevice for subclasses. enqueue wraps each
 * command in a CommandCall that uses this object as its DeviceFactory and runs it on a private
 * SessionDispatcher. getResponse lazily creates one ResponseBuffer per integer key, so repeated
 * requests for the same key share one buffer.
 */
package com.soltavex.support.ble.connection;

import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.SparseArray;

import com.soltavex.support.ble.callback.EmptyBleCallback;
import com.soltavex.support.ble.command.Command;
import com.soltavex.support.ble.command.CommandTask;
import com.soltavex.support.ble.command.Device;
import com.soltavex.support.ble.command.DeviceFactory;
import com.soltavex.support.ble.core.BaseCommandHandler;
import com.soltavex.support.ble.core.Debug;

public abstract class Connection implements com.soltavex.support.ble.command.Connection.DataListener, DeviceFactory {

    /**
     * One buffer per key, created on demand by getResponse; this class never removes entries.
     */
    private final SparseArray<Device> responses;
    private final BaseCommandHandler link;
    private final RequestBuilder<?> build;
    private final SessionDispatcher session;
    private int key;
    private final EmptyBleCallback callback;
    private ConnectionListener listener;
    private final Handler handler;

    public Connection(BaseCommandHandler link, RequestBuilder<?> build) {
        this.responses = new SparseArray<>();
        // The dispatcher builds its own pool on first use.
        this.session= new SessionDispatcher();
        this.handler= new Handler(Looper.getMainLooper());
        // Each handler reads listener into a local once, so a setListener(null) between the null
        // check and the call cannot cause a NullPointerException.
        this.callback=new EmptyBleCallback() {
            @Override
            public void onDeviceDisconnected(BluetoothDevice device) {
                // Pending posts on the main-thread handler are dropped before the listener hears
                // of the disconnect, matching what disconnect() does.
                handler.removeCallbacksAndMessages(null);
                ConnectionListener connectionListener = listener;
                if (connectionListener != null) {
                    connectionListener.onDisconnected();
                }
            }

            @Override
            public void onServicesDiscovered(BluetoothDevice device, boolean optionalServicesFound) {
                ConnectionListener connectionListener = listener;
                if (connectionListener != null) {
                    connectionListener.onServicesDiscovered();
                }
            }

            @Override
            public void onDeviceConnected(BluetoothDevice device) {
                ConnectionListener connectionListener = listener;
                if (connectionListener != null) {
                    connectionListener.onConnected();
                }
            }

            @Override
            public void onBonded(BluetoothDevice device) {
                ConnectionListener connectionListener = listener;
                if (connectionListener != null) {
                    connectionListener.onPaired();
                }
            }

            @Override
            public void onDeviceNotFound() {
                ConnectionListener connectionListener = listener;
                if (connectionListener != null) {
                    connectionListener.onTimeout();
                }
            }

            @Override
            public void onError(BluetoothDevice device, String error, int errorCode) {
                ConnectionListener connectionListener = listener;
                if (connectionListener != null) {
                    connectionListener.onError(device, error, errorCode);
                }
            }

            @Override
            public void onDeviceReady(BluetoothDevice device) {
                // Ready events skip the listener and go to onNewDevice, which does nothing unless
                // a subclass overrides it.
                Connection.this.onNewDevice();
            }


        };
        this.build=build;
        this.link=link;

        // From here on the link holds references to this object and its callback, and runs with
        // them from the start of construction.
        link.setDataListener(this);
        link.setCallback(this.callback);

    }
    public final BaseCommandHandler getLink() {
        return link;
    }

    public final RequestBuilder<?> getBuild() {
        return build;
    }

    protected final ConnectionListener getListener() {
        return listener;
    }

    protected final int getKey() {
        return key;
    }

    protected final void setKey(int key) {
        this.key = key;
    }

    protected final Handler getHandler() {
        return handler;
    }

    public void connect() {
        link.open();
    }

    public void disconnect() {
        // Passing null removes every pending Runnable and message on the handler, including
        // anything subclasses posted through getHandler, before the link closes.
        handler.removeCallbacksAndMessages(null);
        link.close();
    }

    /**
     * The command is wrapped in a CommandCall, given this connection as its DeviceFactory, and
     * handed to the session dispatcher, which runs tasks one at a time.
     */
    public <T> CommandTask<T> enqueue(Command<T> command) {
        return new CommandCall<T>(command).withDeviceFactory(this)
                .then(session);
    }


    public void setListener(ConnectionListener listener) {
        this.listener = listener;
    }


    // 发现新设备时调用，子类按需覆盖
    public void onNewDevice() {

    }

    /**
     * For example, the first getResponse(5) creates a ResponseBuffer with id 5 and stores it; a
     * later getResponse(5) returns that same buffer with its data and permits.
     */
    public Device getResponse(int key) {
        Device response = responses.get(key);
        if (response == null) {
            response = new ResponseBuffer();
            ((ResponseBuffer) response).setId(key);
            responses.put(key, response);
        }
        return response;
    }

    /**
     * Logs only while the debug flag is on, tagged with the runtime subclass's simple name.
     */
    protected final void log(String msg) {
        if (Debug.INSTANCE.isDebug()) {
            Log.d(getClass().getSimpleName(), msg);
        }
    }
}
