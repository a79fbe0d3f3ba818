/*
 * Seven static boolean accessors over an ll, all read through the shared li built from a new lk.
 * Each returns a getter with a different name: zzb reads Sp, Ox reads zzb, SJ reads Ox, SE reads
 * SJ, OA reads SE, SF reads OA, and LN reads SF.
 */
package com.google.android.gms.internal.i;

public final class li implements cu {
   private static li cjG = new li();
   private final cu<ll> cdG;

   public static boolean zzb() {
      return ((ll)cjG.Vs()).Sp();
   }

   public static boolean Ox() {
      return ((ll)cjG.Vs()).zzb();
   }

   public static boolean SJ() {
      return ((ll)cjG.Vs()).Ox();
   }

   public static boolean SE() {
      return ((ll)cjG.Vs()).SJ();
   }

   public static boolean OA() {
      return ((ll)cjG.Vs()).SE();
   }

   public static boolean SF() {
      return ((ll)cjG.Vs()).OA();
   }

   public static boolean LN() {
      return ((ll)cjG.Vs()).SF();
   }

   private li(cu<ll> delegate) {
      this.cdG = ct.do__2(delegate);
   }

   public li() {
      this(ct.ag(new lk()));
   }

   @Override
   public final Object Vs() {
      return (ll)this.cdG.Vs();
   }
}
