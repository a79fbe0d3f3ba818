/*
 * Static accessors for two booleans of an oc from the singleton ckf, which wraps a new og; names
 * cross over, as static zzb returns oc.Sp while Ox returns oc.zzb.
 */
package com.google.android.gms.internal.i;

public final class oe implements cu {
    private final cu<oc> cdG;

    private oe(cu<oc> provider) {
        this.cdG = ct.do__2(provider);
    }

    public oe() {
        this(ct.ag(new og()));
    }

    @Override
    public Object Vs() {
        return (oc) this.cdG.Vs();
    }

    private static oe ckf = new oe();

    public static boolean zzb() {
        return ((oc) ckf.Vs()).Sp();
    }

    public static boolean Ox() {
        return ((oc) ckf.Vs()).zzb();
    }
}
