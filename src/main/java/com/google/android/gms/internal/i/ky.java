/*
 * Lists the getters that a source of values must supply. Hb, Hg and Yd return Strings and the rest
 * return long; kx implements it and kv reads it.
 */
package com.google.android.gms.internal.i;

public interface ky {
   String Hb();

   String Hg();

   long Hm();

   long Hq();

   long Ht();

   long Hz();

   long NO();

   long Sn();

   long TK();

   long TL();

   long TM();

   long TP();

   long TZ();

   long To();

   long Ub();

   long Wb();

   long Wc();

   long Wh();

   long Wj();

   long Wo();

   long Wt();

   long XR();

   long XS();

   long XT();

   long XU();

   long XV();

   long XW();

   long XX();

   long XY();

   long XZ();

   long Ya();

   String Yd();

   long Ye();
}
