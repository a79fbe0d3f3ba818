/*
 * A Command whose result type is given as a reflection Type. The constructor hands the Type to
 * Command and also keeps it in a private field.
 */
package com.soltavex.support.ble.packet.message;

import java.lang.reflect.Type;

import kotlin.jvm.internal.Intrinsics;

import com.soltavex.support.ble.packet.Command;

public final class TypedResponseB<RESULT> extends Command<RESULT> {
  private final Type returnType;

  public TypedResponseB(Type returnType) {
    super(returnType);
    Intrinsics.checkParameterIsNotNull(returnType, "returnType");
    this.returnType = returnType;
  }
}
