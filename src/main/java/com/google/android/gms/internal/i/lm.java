/*
 * A single boolean getter; ln exposes it and lp implements it.
 */
package com.google.android.gms.internal.i;

public interface lm {
   boolean Sp();
}
