/*
 * Receives a command task's outcome: either a response or an error.
 */
package com.soltavex.support.ble.command;

public interface ResultListener<T> {
    void onSuccess(CommandTask<T> task, Response<T> response);

    void onFailure(CommandTask<T> task, Throwable error);
}
