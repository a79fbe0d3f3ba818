/*
 * Two-boolean contract implemented by om and read by ok's static accessors.
 */
package com.google.android.gms.internal.i;

public interface oj {
    boolean Sp();

    boolean zzb();
}
