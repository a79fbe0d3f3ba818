/*
 * Static accessor for one boolean: the singleton cka wraps a new nu, and zzb casts its Vs result
 * to nv and returns Sp.
 */
package com.google.android.gms.internal.i;

public final class ns implements cu {
    private final cu<nv> cdG;

    private ns(cu<nv> provider) {
        this.cdG = ct.do__2(provider);
    }

    public ns() {
        this(ct.ag(new nu()));
    }

    @Override
    public Object Vs() {
        return (nv) this.cdG.Vs();
    }

    private static ns cka = new ns();

    public static boolean zzb() {
        return ((nv) cka.Vs()).Sp();
    }
}
