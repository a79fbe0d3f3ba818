/*
 * Single-method boolean contract implemented by on and read through ol.
 */
package com.google.android.gms.internal.i;

public interface oo {
    boolean Sp();
}
