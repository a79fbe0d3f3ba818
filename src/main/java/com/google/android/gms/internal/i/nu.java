/*
 * Implements nv by returning the Boolean in ciP, built from key
 * measurement.collection.log_event_and_bundle_v2 with true passed alongside.
 */
package com.google.android.gms.internal.i;

public final class nu implements nv {
    private static final bu<Boolean> ciP = new cd(bv.ew("com.google.android.gms.measurement")).case_("measurement.collection.log_event_and_bundle_v2", true);

    @Override
    public boolean Sp() {
        return (Boolean) ciP.Vt();
    }
}
