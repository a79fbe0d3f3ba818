/*
 * Implements ou by returning the Boolean in ciP, built from key
 * measurement.upload.file_lock_state_check with false passed alongside.
 */
package com.google.android.gms.internal.i;

public final class ot implements ou {
    private static final bu<Boolean> ciP = new cd(bv.ew("com.google.android.gms.measurement")).case_("measurement.upload.file_lock_state_check", false);

    @Override
    public boolean Sp() {
        return (Boolean) ciP.Vt();
    }
}
