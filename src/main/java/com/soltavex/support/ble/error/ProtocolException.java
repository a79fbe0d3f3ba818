/*
 * Unchecked exception for protocol errors; only msg becomes the message, and Companion is an empty
 * holder with a private constructor.
 */
package com.soltavex.support.ble.error;

public final class ProtocolException extends RuntimeException {
    public static final Companion COMPANION = new Companion();

    public ProtocolException(int code, String msg) {
        super(msg);
    }

    public static final class Companion {
        private Companion() {
        }
    }

}
