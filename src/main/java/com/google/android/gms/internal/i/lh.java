/*
 * One static accessor, zzb, which returns Sp of the lg held by the shared lh. Its delegate starts
 * from a new lj.
 */
package com.google.android.gms.internal.i;

public final class lh implements cu {
   private static lh cjF = new lh();
   private final cu<lg> cdG;

   public static boolean zzb() {
      return ((lg)cjF.Vs()).Sp();
   }

   private lh(cu<lg> delegate) {
      this.cdG = ct.do__2(delegate);
   }

   public lh() {
      this(ct.ag(new lj()));
   }

   @Override
   public final Object Vs() {
      return (lg)this.cdG.Vs();
   }
}
