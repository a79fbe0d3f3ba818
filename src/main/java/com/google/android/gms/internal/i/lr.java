/*
 * Two boolean getters, implemented by lq and read by lo.
 */
package com.google.android.gms.internal.i;

public interface lr {
   boolean Sp();

   boolean zzb();
}
