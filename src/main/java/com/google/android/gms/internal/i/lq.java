/*
 * Implements lr: zzb reads the firebase_feature_rollout.v1.enable field, given true, while Sp
 * returns a constant. lo reads both.
 */
package com.google.android.gms.internal.i;

public final class lq implements lr {
   private static final bu<Boolean> ciP;

   static {
      ciP = (new cd(bv.ew("com.google.android.gms.measurement"))).case_("measurement.client.firebase_feature_rollout.v1.enable", true);
   }

   @Override
   public final boolean zzb() {
      return (Boolean)ciP.Vt();
   }

   // Always on; not backed by a flag.
   @Override
   public final boolean Sp() {
      return true;
   }
}
