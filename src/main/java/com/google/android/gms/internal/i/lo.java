/*
 * Static accessors over an lr built from a new lq. zzb returns lr.Sp, which in lq is fixed at
 * true, and Ox returns lr.zzb, which reads the feature-rollout key.
 */
package com.google.android.gms.internal.i;

public final class lo implements cu {
   private static lo cjI = new lo();
   private final cu<lr> cdG;

   public static boolean zzb() {
      return ((lr)cjI.Vs()).Sp();
   }

   public static boolean Ox() {
      return ((lr)cjI.Vs()).zzb();
   }

   private lo(cu<lr> delegate) {
      this.cdG = ct.do__2(delegate);
   }

   public lo() {
      this(ct.ag(new lq()));
   }

   @Override
   public final Object Vs() {
      return (lr)this.cdG.Vs();
   }
}
