/*
 * Holds the address, key, device type, pairing key, packet reader and transport settings for one
 * connection; Connection keeps one instance, reachable through getBuild.
 */
package com.soltavex.support.ble.connection;

import com.soltavex.support.ble.callback.BleTransport;
import com.soltavex.support.ble.command.PacketReader;

/**
 * Collects connection settings through setters that return this builder, so calls can be chained.
 * Subclasses decide in build what is built, and build may throw any Throwable.
 */
public abstract class RequestBuilder<T> {

    /**
     * Each getter returns null until its setter runs; setters do no validation, and a later call
     * overwrites the earlier value.
     */
    public final String getAddress() {
        return address;
    }
    private String address;
    public final String getKey() {
        return key;
    }
    private String key;


    /**
     * The PacketReader and BleTransport are stored and returned unchanged; the builder neither
     * creates nor checks them.
     */
    public final PacketReader getAdapter() {
        return adapter;
    }
    private PacketReader adapter;

    public final BleTransport getProfile() {
        return profile;
    }
    private BleTransport profile;

    public final RequestBuilder<T> setAddress(String address) {
        this.address = address;
        return this;
    }

    public final RequestBuilder<T> setKey(String key) {
        this.key = key;
        return this;
    }

    public final RequestBuilder<T> setDeviceType(String type) {
        this.deviceType = type;
        return this;
    }

    public final RequestBuilder<T> setPairingKey(String key) {
        this.pairingKey = key;
        return this;
    }

    public final RequestBuilder<T> setAdapter(PacketReader adapter) {
        this.adapter = adapter;
        return this;
    }

    public final RequestBuilder<T> setProfile(BleTransport profile) {
        this.profile = profile;
        return this;
    }

    private String deviceType;
    private String pairingKey;



    public abstract T build() throws Throwable;
}
