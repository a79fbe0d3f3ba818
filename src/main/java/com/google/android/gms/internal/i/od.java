/*
 * Keeps one nc instance and publishes it through the non-final, package-visible field cke.
 */
package com.google.android.gms.internal.i;

public final class od {
    private static final mb ckd = new nc();
    static mb cke = ckd;
}
