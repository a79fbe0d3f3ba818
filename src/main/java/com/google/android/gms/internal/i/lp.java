/*
 * Implements lm with one bu field, keyed measurement.upload.file_truncate_fix and given false,
 * which is read on each Sp call.
 */
package com.google.android.gms.internal.i;

public final class lp implements lm {
   private static final bu<Boolean> ciP;

   static {
      ciP = (new cd(bv.ew("com.google.android.gms.measurement"))).case_("measurement.upload.file_truncate_fix", false);
   }

   @Override
   public final boolean Sp() {
      return (Boolean)ciP.Vt();
   }
}
