/*
 * Four boolean getters, which lt exposes under shifted names.
 */
package com.google.android.gms.internal.i;

public interface ls {
   boolean Ox();

   boolean SJ();

   boolean Sp();

   boolean zzb();
}
