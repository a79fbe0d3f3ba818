/*
 * Checked exception that pairs a failure cause with the command that failed.
 */
package com.soltavex.support.ble.error;

import com.soltavex.support.ble.command.Command;

public class CommandException extends Exception {

    private Command<?> command;

    public CommandException(String reason, Command<?> command, Throwable detailMessage) {
        // The message is the reason followed by " Failure", and the throwable is kept as the
        // cause.
        super(reason + " Failure", detailMessage);
        this.command = command;
    }

    public CommandException(Command<?> command, Throwable detailMessage) {
        // Uses the command's string form as the reason, or "null" when the command is null.
        this(command + "", command, detailMessage);
    }

    @Override
    public String toString() {
        // Shows only the command, not the message or the cause.
        return "CommandException{" +
                "command=" + command +
                '}';
    }
}
