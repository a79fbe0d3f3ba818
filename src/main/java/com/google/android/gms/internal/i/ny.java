/*
 * Static accessors for two booleans of an ob from the singleton ckc, which wraps a new oa; names
 * cross over, as static zzb returns ob.Sp while Ox returns ob.zzb.
 */
package com.google.android.gms.internal.i;

public final class ny implements cu {
    private final cu<ob> cdG;

    private ny(cu<ob> provider) {
        this.cdG = ct.do__2(provider);
    }

    public ny() {
        this(ct.ag(new oa()));
    }

    @Override
    public Object Vs() {
        return (ob) this.cdG.Vs();
    }

    private static ny ckc = new ny();

    public static boolean zzb() {
        return ((ob) ckc.Vs()).Sp();
    }

    public static boolean Ox() {
        return ((ob) ckc.Vs()).zzb();
    }
}
