/*
 * Static accessors for two booleans of an oj from the singleton ckh, which wraps a new om; names
 * cross over, as static zzb returns oj.Sp while Ox returns oj.zzb.
 */
package com.google.android.gms.internal.i;

public final class ok implements cu {
    private final cu<oj> cdG;

    private ok(cu<oj> provider) {
        this.cdG = ct.do__2(provider);
    }

    public ok() {
        this(ct.ag(new om()));
    }

    @Override
    public Object Vs() {
        return (oj) this.cdG.Vs();
    }

    private static ok ckh = new ok();

    public static boolean zzb() {
        return ((oj) ckh.Vs()).Sp();
    }

    public static boolean Ox() {
        return ((oj) ckh.Vs()).zzb();
    }
}
