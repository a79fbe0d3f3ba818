/*
 * Single-method boolean contract implemented by nz and read through nx.
 */
package com.google.android.gms.internal.i;

public interface nw {
    boolean Sp();
}
