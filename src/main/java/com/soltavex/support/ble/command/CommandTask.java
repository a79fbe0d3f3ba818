package com.soltavex.support.ble.command;

/**
 * A pending command whose outcome is delivered to a ResultListener.
 */
public interface CommandTask<T> {

    void listen(ResultListener<T> resultListener);

    CommandTask<T> then(CommandExecutor executor);

    /**
     * Set timeout of this CommandTask
     *
     * @param timeout command timeout
     */
    CommandTask<T> withTimeout(long timeout);
}
