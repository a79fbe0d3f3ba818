/*
 * Static accessors over an lf, read through one shared lc built from a new le. zzb returns lf.Sp,
 * Ox returns lf.zzb, SJ returns lf.Ox, and Sn returns the long from lf.Tg.
 */
package com.google.android.gms.internal.i;

public final class lc implements cu {
   private static lc cjE = new lc();
   private final cu<lf> cdG;

   public static boolean zzb() {
      return ((lf)cjE.Vs()).Sp();
   }

   public static boolean Ox() {
      return ((lf)cjE.Vs()).zzb();
   }

   public static boolean SJ() {
      return ((lf)cjE.Vs()).Ox();
   }

   public static long Sn() {
      return ((lf)cjE.Vs()).Tg();
   }

   private lc(cu<lf> delegate) {
      this.cdG = ct.do__2(delegate);
   }

   public lc() {
      this(ct.ag(new le()));
   }

   @Override
   public final Object Vs() {
      return (lf)this.cdG.Vs();
   }
}
