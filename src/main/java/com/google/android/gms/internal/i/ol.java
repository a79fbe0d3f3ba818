/*
 * Static accessor for one boolean: the singleton cki wraps a new on, and zzb casts its Vs result
 * to oo and returns Sp.
 */
package com.google.android.gms.internal.i;

public final class ol implements cu {
    private final cu<oo> cdG;

    private ol(cu<oo> provider) {
        this.cdG = ct.do__2(provider);
    }

    public ol() {
        this(ct.ag(new on()));
    }

    @Override
    public Object Vs() {
        return (oo) this.cdG.Vs();
    }

    private static ol cki = new ol();

    public static boolean zzb() {
        return ((oo) cki.Vs()).Sp();
    }
}
