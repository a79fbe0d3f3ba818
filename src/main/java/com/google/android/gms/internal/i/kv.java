/*
 * Exposes the values of a ky as static methods. Each static method asks the shared kv instance for
 * its current ky through Vs and returns the result of one getter. The static names do not match
 * the getters they call: Hm reads ky.Hz, Ho reads ky.Hm, and so on down the list, so callers must
 * follow the mapping in each body. Every static call goes through the same delegate, which the
 * no-argument constructor builds from a new kx.
 */
package com.google.android.gms.internal.i;

public final class kv implements cu {
   /**
    * Created when the class is initialised, before any static method body can run. Every static
    * accessor reads through this one instance.
    */
   private static kv ciW = new kv();
   private final cu<ky> cdG;

   /**
    * Calls Vs again on every call and keeps nothing itself. In kx, Hz reads the bu field for
    * measurement.ad_id_cache_time, whose literal value is 10000.
    */
   public static long Hm() {
      return ((ky)ciW.Vs()).Hz();
   }

   public static long Ho() {
      return ((ky)ciW.Vs()).Hm();
   }

   public static String Hb() {
      return ((ky)ciW.Vs()).Hg();
   }

   public static String Hf() {
      return ((ky)ciW.Vs()).Hb();
   }

   public static long To() {
      return ((ky)ciW.Vs()).Sn();
   }

   public static long Hq() {
      return ((ky)ciW.Vs()).To();
   }

   public static long Ht() {
      return ((ky)ciW.Vs()).Hq();
   }

   public static long Wo() {
      return ((ky)ciW.Vs()).Ht();
   }

   public static long TK() {
      return ((ky)ciW.Vs()).Wo();
   }

   public static long XR() {
      return ((ky)ciW.Vs()).TK();
   }

   public static long TL() {
      return ((ky)ciW.Vs()).XR();
   }

   public static long XS() {
      return ((ky)ciW.Vs()).TL();
   }

   public static long TM() {
      return ((ky)ciW.Vs()).XS();
   }

   public static long XT() {
      return ((ky)ciW.Vs()).TM();
   }

   public static long TP() {
      return ((ky)ciW.Vs()).XT();
   }

   public static long XU() {
      return ((ky)ciW.Vs()).TP();
   }

   public static long Wb() {
      return ((ky)ciW.Vs()).XU();
   }

   public static long Wc() {
      return ((ky)ciW.Vs()).Wb();
   }

   public static long Wt() {
      return ((ky)ciW.Vs()).Wc();
   }

   public static long NO() {
      return ((ky)ciW.Vs()).Wt();
   }

   public static long XV() {
      return ((ky)ciW.Vs()).NO();
   }

   public static long Wh() {
      return ((ky)ciW.Vs()).XV();
   }

   public static long XW() {
      return ((ky)ciW.Vs()).Wh();
   }

   public static long Wj() {
      return ((ky)ciW.Vs()).XW();
   }

   public static long XX() {
      return ((ky)ciW.Vs()).Wj();
   }

   public static long TZ() {
      return ((ky)ciW.Vs()).XX();
   }

   public static long XY() {
      return ((ky)ciW.Vs()).TZ();
   }

   public static long Ub() {
      return ((ky)ciW.Vs()).XY();
   }

   public static long XZ() {
      return ((ky)ciW.Vs()).Ub();
   }

   public static long Ya() {
      return ((ky)ciW.Vs()).XZ();
   }

   public static long Yb() {
      return ((ky)ciW.Vs()).Ya();
   }

   public static String Ug() {
      return ((ky)ciW.Vs()).Yd();
   }

   public static long Yc() {
      return ((ky)ciW.Vs()).Ye();
   }

   private kv(cu<ky> delegate) {
      this.cdG = ct.do__2(delegate);
   }

   public kv() {
      this(ct.ag(new kx()));
   }

   @Override
   public final Object Vs() {
      return (ky)this.cdG.Vs();
   }
}
