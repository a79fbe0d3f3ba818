/*
 * Implements ob with Sp fixed at true and zzb returning the Boolean in ciP; the static block
 * builds ciP and the Long ciQ from one cd instance, passing true and 0L alongside their keys.
 */
package com.google.android.gms.internal.i;

public final class oa implements ob {
    private static final bu<Boolean> ciP;
    private static final bu<Long> ciQ;

    static {
        cd builder = new cd(bv.ew("com.google.android.gms.measurement"));
        ciP = builder.case_("measurement.service.ssaid_removal", true);
        ciQ = builder.byte_("measurement.id.ssaid_removal", 0L);
    }

    @Override
    public boolean zzb() {
        return (Boolean) ciP.Vt();
    }

    @Override
    public boolean Sp() {
        return true;
    }
}
