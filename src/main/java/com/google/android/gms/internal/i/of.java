/*
 * Static accessor for one boolean: the singleton ckg wraps a new oh, and zzb casts its Vs result
 * to oi and returns Sp.
 */
package com.google.android.gms.internal.i;

public final class of implements cu {
    private final cu<oi> cdG;

    private of(cu<oi> provider) {
        this.cdG = ct.do__2(provider);
    }

    public of() {
        this(ct.ag(new oh()));
    }

    @Override
    public Object Vs() {
        return (oi) this.cdG.Vs();
    }

    private static of ckg = new of();

    public static boolean zzb() {
        return ((oi) ckg.Vs()).Sp();
    }
}
