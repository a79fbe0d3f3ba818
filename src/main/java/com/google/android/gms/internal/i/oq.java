/*
 * Static accessor for one boolean: the singleton ckj wraps a new os, and zzb casts its Vs result
 * to op and returns Sp.
 */
package com.google.android.gms.internal.i;

public final class oq implements cu {
    private final cu<op> cdG;

    private oq(cu<op> provider) {
        this.cdG = ct.do__2(provider);
    }

    public oq() {
        this(ct.ag(new os()));
    }

    @Override
    public Object Vs() {
        return (op) this.cdG.Vs();
    }

    private static oq ckj = new oq();

    public static boolean zzb() {
        return ((op) ckj.Vs()).Sp();
    }
}
