/*
 * Static accessor for one boolean: the singleton ckb wraps a new nz, and zzb casts its Vs result
 * to nw and returns Sp.
 */
package com.google.android.gms.internal.i;

public final class nx implements cu {
    private final cu<nw> cdG;

    private nx(cu<nw> provider) {
        this.cdG = ct.do__2(provider);
    }

    public nx() {
        this(ct.ag(new nz()));
    }

    @Override
    public Object Vs() {
        return (nw) this.cdG.Vs();
    }

    private static nx ckb = new nx();

    public static boolean zzb() {
        return ((nw) ckb.Vs()).Sp();
    }
}
