/*
 * Two-boolean contract implemented by oa and read by ny's static accessors.
 */
package com.google.android.gms.internal.i;

public interface ob {
    boolean Sp();

    boolean zzb();
}
