/*
 * The static zzb returns Sp of the lm behind the shared ln. The delegate starts from a new lp,
 * whose Sp reads the file_truncate_fix key.
 */
package com.google.android.gms.internal.i;

public final class ln implements cu {
   private static ln cjH = new ln();
   private final cu<lm> cdG;

   public static boolean zzb() {
      return ((lm)cjH.Vs()).Sp();
   }

   private ln(cu<lm> delegate) {
      this.cdG = ct.do__2(delegate);
   }

   public ln() {
      this(ct.ag(new lp()));
   }

   @Override
   public final Object Vs() {
      return (lm)this.cdG.Vs();
   }
}
