/*
 * Single-method boolean contract implemented by oh and read through of.
 */
package com.google.android.gms.internal.i;

public interface oi {
    boolean Sp();
}
