/*
 * Two-boolean contract implemented by og and read by oe's static accessors.
 */
package com.google.android.gms.internal.i;

public interface oc {
    boolean zzb();

    boolean Sp();
}
