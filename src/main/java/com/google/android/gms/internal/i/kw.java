/*
 * Supplies two attribution-cache values from bu fields keyed under measurement: an on/off switch
 * given true, and a ttl given 604800000.
 */
package com.google.android.gms.internal.i;

public final class kw implements kt {
   private static final bu<Boolean> ciP;
   private static final bu<Long> ciQ;

   static {
      cd factory = new cd(bv.ew("com.google.android.gms.measurement"));
      ciP = factory.case_("measurement.sdk.attribution.cache", true);
      ciQ = factory.byte_("measurement.sdk.attribution.cache.ttl", 604800000L);
   }

   @Override
   public final boolean Sp() {
      return (Boolean)ciP.Vt();
   }

   @Override
   public final long Hm() {
      return (Long)ciQ.Vt();
   }
}
