/*
 * Holds the typed result produced by running a command.
 */
package com.soltavex.support.ble.command;

/**
 * 接收指令
 */
public interface Response<T> {

    T getResult();
}
