/*
 * Hands out the shared od.cke value, typed as mb.
 */
package com.google.android.gms.internal.i;

public final class la {
   public static mb Yf() {
      return od.cke;
   }
}
