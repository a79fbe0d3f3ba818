/*
 * Creates threads that all share one fixed name and one daemon flag; SessionDispatcher uses it
 * with daemon false, so its pool threads keep the process alive while running.
 */
package com.soltavex.support.ble.connection;

import java.util.concurrent.ThreadFactory;

final class NamedThreadFactory implements ThreadFactory {
    final String name;
    final boolean daemon;

    @Override
    public final Thread newThread(Runnable runnable) {
        Thread result = new Thread(runnable, this.name);
        result.setDaemon(this.daemon);
        return result;
    }

    NamedThreadFactory(String name, boolean daemon) {
        this.name = name;
        this.daemon = daemon;
    }
}
