package com.soltavex.support.ble.command;

/**
 * Runs the given action; CommandTask.then takes the one that runs the call.
 */
public interface CommandExecutor {
    void execute(kotlin.jvm.functions.Function0<kotlin.Unit> action);
}
