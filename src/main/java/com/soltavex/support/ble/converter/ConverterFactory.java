/*
 * Builds a Command from a reflected method, a type and raw parameter bytes.
 */
package com.soltavex.support.ble.converter;

import com.soltavex.support.ble.command.Command;

import java.lang.reflect.Method;
import java.lang.reflect.Type;

public interface ConverterFactory {
    Command<?> create(Method method, Type type,byte[] params);
}
