/*
 * Implements oj with Sp fixed at true and zzb returning the Boolean in ciP, built from a
 * measurement.integration key with false passed alongside.
 */
package com.google.android.gms.internal.i;

public final class om implements oj {
    private static final bu<Boolean> ciP = new cd(bv.ew("com.google.android.gms.measurement")).case_("measurement.integration.disable_firebase_instance_id", false);

    @Override
    public boolean zzb() {
        return (Boolean) ciP.Vt();
    }

    @Override
    public boolean Sp() {
        return true;
    }
}
