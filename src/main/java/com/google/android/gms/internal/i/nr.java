/*
 * Exposes five values of one nq instance through static methods on the singleton cjZ, which wraps
 * a new nt; each accessor casts cjZ.Vs() to nq and forwards one call.
 */
package com.google.android.gms.internal.i;

public final class nr implements cu {
    private final cu<nq> cdG;

    private nr(cu<nq> featureFlagProvider) {
        this.cdG = ct.do__2(featureFlagProvider);
    }

    public nr() {
        this(ct.ag(new nt()));
    }

    @Override
    public Object Vs() {
        return (nq) this.cdG.Vs();
    }

    private static nr cjZ = new nr();

    public static boolean zzb() {
        return ((nq) cjZ.Vs()).Sp();
    }

    public static double Yg() {
        return ((nq) cjZ.Vs()).VU();
    }

    /**
     * Names cross over here: static Tg forwards to nq.Ho, while Sn below forwards to nq.Tg.
     */
    public static long Tg() {
        return ((nq) cjZ.Vs()).Ho();
    }

    public static long Sn() {
        return ((nq) cjZ.Vs()).Tg();
    }

    public static String Ha() {
        return ((nq) cjZ.Vs()).Hf();
    }
}
