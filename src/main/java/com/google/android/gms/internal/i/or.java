/*
 * Static accessor for one boolean: the singleton ckk wraps a new ot, and zzb casts its Vs result
 * to ou and returns Sp.
 */
package com.google.android.gms.internal.i;

public final class or implements cu {
    private final cu<ou> cdG;

    private or(cu<ou> provider) {
        this.cdG = ct.do__2(provider);
    }

    public or() {
        this(ct.ag(new ot()));
    }

    @Override
    public Object Vs() {
        return (ou) this.cdG.Vs();
    }

    private static or ckk = new or();

    public static boolean zzb() {
        return ((ou) ckk.Vs()).Sp();
    }
}
