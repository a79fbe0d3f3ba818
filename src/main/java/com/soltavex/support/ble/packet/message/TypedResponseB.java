package com.soltavex.support.ble.packet.message;

import java.lang.reflect.Type;

import c.b.b.f;

import com.soltavex.support.ble.packet.Command;

public final class TypedResponseB<RESULT> extends Command<RESULT> {
  private final Type returnType;

  public TypedResponseB(Type returnType) {
    super(returnType);
    f.goto_(returnType, "returnType");
    // The same Type goes both to the Command constructor and to this field.
    this.returnType = returnType;
  }
}
