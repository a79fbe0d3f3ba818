/*
 * Single-method boolean contract implemented by nu and read through ns.
 */
package com.google.android.gms.internal.i;

public interface nv {
    boolean Sp();
}
