package com.soltavex.support.ble.command;

/**
 * Runs the given action; CommandTask.then takes one as its failure handler.
 */
public interface CommandExecutor {
    void execute(kotlin.jvm.functions.Function0<kotlin.Unit> action);
}
