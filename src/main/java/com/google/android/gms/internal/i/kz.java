/*
 * Three boolean getters, which lb calls under different names.
 */
package com.google.android.gms.internal.i;

public interface kz {
   boolean Ox();

   boolean Sp();

   boolean zzb();
}
