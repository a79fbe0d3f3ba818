/*
 * A single boolean getter, which lh exposes as zzb.
 */
package com.google.android.gms.internal.i;

public interface lg {
   boolean Sp();
}
