/*
 * Getters for three booleans and one long, all read by lc.
 */
package com.google.android.gms.internal.i;

public interface lf {
   boolean Ox();

   boolean Sp();

   long Tg();

   boolean zzb();
}
