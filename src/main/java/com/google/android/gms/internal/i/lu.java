/*
 * Static accessors over an lx, read through the shared lu built from a new lw. zzb returns lx.Sp
 * and Ox returns lx.zzb.
 */
package com.google.android.gms.internal.i;

public final class lu implements cu {
   private static lu cjK = new lu();
   private final cu<lx> cdG;

   public static boolean zzb() {
      return ((lx)cjK.Vs()).Sp();
   }

   public static boolean Ox() {
      return ((lx)cjK.Vs()).zzb();
   }

   private lu(cu<lx> delegate) {
      this.cdG = ct.do__2(delegate);
   }

   public lu() {
      this(ct.ag(new lw()));
   }

   @Override
   public final Object Vs() {
      return (lx)this.cdG.Vs();
   }
}
