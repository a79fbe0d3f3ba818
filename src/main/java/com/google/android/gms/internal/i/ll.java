/*
 * Seven boolean getters, which li exposes under shifted names.
 */
package com.google.android.gms.internal.i;

public interface ll {
   boolean OA();

   boolean Ox();

   boolean SE();

   boolean SF();

   boolean SJ();

   boolean Sp();

   boolean zzb();
}
