/*
 * Static accessors over an ls, read through the shared lt built from a new lv. The names are
 * shifted: zzb returns Sp, Ox returns zzb, SJ returns Ox, and SE returns SJ.
 */
package com.google.android.gms.internal.i;

public final class lt implements cu {
   private static lt cjJ = new lt();
   private final cu<ls> cdG;

   public static boolean zzb() {
      return ((ls)cjJ.Vs()).Sp();
   }

   public static boolean Ox() {
      return ((ls)cjJ.Vs()).zzb();
   }

   public static boolean SJ() {
      return ((ls)cjJ.Vs()).Ox();
   }

   public static boolean SE() {
      return ((ls)cjJ.Vs()).SJ();
   }

   private lt(cu<ls> delegate) {
      this.cdG = ct.do__2(delegate);
   }

   public lt() {
      this(ct.ag(new lv()));
   }

   @Override
   public final Object Vs() {
      return (ls)this.cdG.Vs();
   }
}
