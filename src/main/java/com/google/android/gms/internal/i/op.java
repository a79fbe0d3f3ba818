/*
 * Single-method boolean contract implemented by os and read through oq.
 */
package com.google.android.gms.internal.i;

public interface op {
    boolean Sp();
}
