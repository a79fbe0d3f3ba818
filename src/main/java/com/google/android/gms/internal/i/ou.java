/*
 * Single-method boolean contract implemented by ot and read through or.
 */
package com.google.android.gms.internal.i;

public interface ou {
    boolean Sp();
}
