/*
 * Static boolean accessors over a kz, read through one shared lb. The names are shifted: zzb
 * returns kz.Sp, Ox returns kz.zzb, and SJ returns kz.Ox.
 */
package com.google.android.gms.internal.i;

public final class lb implements cu {
   private static lb cjD = new lb();
   private final cu<kz> cdG;

   public static boolean zzb() {
      return ((kz)cjD.Vs()).Sp();
   }

   public static boolean Ox() {
      return ((kz)cjD.Vs()).zzb();
   }

   public static boolean SJ() {
      return ((kz)cjD.Vs()).Ox();
   }

   private lb(cu<kz> delegate) {
      this.cdG = ct.do__2(delegate);
   }

   public lb() {
      this(ct.ag(new ld()));
   }

   @Override
   public final Object Vs() {
      return (kz)this.cdG.Vs();
   }
}
