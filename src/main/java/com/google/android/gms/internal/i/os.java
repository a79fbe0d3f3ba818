/*
 * Implements op by returning the Boolean in ciP, built from key
 * measurement.collection.service.update_with_analytics_fix with false passed alongside.
 */
package com.google.android.gms.internal.i;

public final class os implements op {
    private static final bu<Boolean> ciP = new cd(bv.ew("com.google.android.gms.measurement")).case_("measurement.collection.service.update_with_analytics_fix", false);

    @Override
    public boolean Sp() {
        return (Boolean) ciP.Vt();
    }
}
