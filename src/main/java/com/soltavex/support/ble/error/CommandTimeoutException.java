/*
 * TimeoutException that records which command timed out.
 */
package com.soltavex.support.ble.error;

import com.soltavex.support.ble.command.Command;

import java.util.concurrent.TimeoutException;

public class CommandTimeoutException extends TimeoutException {

    private Command<?> command;

    public CommandTimeoutException(String reason, Command<?> command) {
        // The message is the reason followed by " Timeout", so a reason of "Read" gives "Read
        // Timeout".
        super(reason + " Timeout");
        this.command = command;
    }

    public CommandTimeoutException(Command<?> command) {
        // Uses the command's string form as the reason, or "null" when the command is null.
        this(command + "", command);
    }

    @Override
    public String toString() {
        // Shows only the command, not the message.
        return "CommandTimeoutException{" +
                "command=" + command +
                '}';
    }
}
