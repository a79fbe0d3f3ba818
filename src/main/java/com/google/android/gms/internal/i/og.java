/*
 * Implements oc with Sp fixed at true and zzb returning the Boolean in ciP, built from key
 * measurement.client.string_reader with true passed alongside.
 */
package com.google.android.gms.internal.i;

public final class og implements oc {
    private static final bu<Boolean> ciP = new cd(bv.ew("com.google.android.gms.measurement")).case_("measurement.client.string_reader", true);

    @Override
    public boolean zzb() {
        return (Boolean) ciP.Vt();
    }

    @Override
    public boolean Sp() {
        return true;
    }
}
