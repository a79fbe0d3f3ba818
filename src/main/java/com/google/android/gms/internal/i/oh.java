/*
 * Implements oi by returning the Boolean in ciP, built from key
 * measurement.collection.synthetic_data_mitigation with false passed alongside.
 */
package com.google.android.gms.internal.i;

public final class oh implements oi {
    private static final bu<Boolean> ciP = new cd(bv.ew("com.google.android.gms.measurement")).case_("measurement.collection.synthetic_data_mitigation", false);

    @Override
    public boolean Sp() {
        return (Boolean) ciP.Vt();
    }
}
