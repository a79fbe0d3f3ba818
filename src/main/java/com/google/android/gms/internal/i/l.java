/*
 * Carries origin, name and an oy for one getConditionalUserProperties call made through cca on h.
 */
package com.google.android.gms.internal.i;

import android.os.RemoteException;

final class l extends h.a_2 {
   private final h ccj;
   private final String bhj;
   private final String zzd;
   private final oy cci;

   l(h dispatcher, String origin, String name, oy callback) {
      // a_2 is an inner class of h, so its constructor needs an enclosing h instance, which the
      // qualified super call supplies.
      dispatcher.super();
      this.ccj = dispatcher;
      this.bhj = origin;
      this.zzd = name;
      this.cci = callback;
   }

   /**
    * Forwards the stored arguments unchanged; a RemoteException from the call propagates out of
    * zza.
    */
   @Override
   final void zza() throws RemoteException {
      this.ccj.cca.getConditionalUserProperties(this.bhj, this.zzd, this.cci);
   }

   @Override
   protected final void Sh() {
      this.cci.onResult(null);
   }
}
