package com.soltavex.support.ble.command;

/**
 * Runs the given action; CommandTask.then takes one as its failure handler.
 */
public interface CommandExecutor {
    void execute(c.b.a.a_2<c.l> action);
}
