/*
 * Singleton holding debug and verbose flags that logging code reads; both are false unless set.
 */
package com.soltavex.support.ble.core;

public final class Debug {
    public static final Debug INSTANCE = new Debug();
    private static boolean DEBUG;
    private static boolean verbose;

    private Debug() {
    }

    public final boolean isDebug() {
        return DEBUG;
    }

    public final boolean isVerbose() {
        return verbose;
    }
}
