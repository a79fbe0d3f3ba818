/*
 * Implements nw by returning the Boolean in ciP, built from key
 * measurement.scheduler.task_thread.cleanup_on_exit with false passed alongside.
 */
package com.google.android.gms.internal.i;

public final class nz implements nw {
    private static final bu<Boolean> ciP = new cd(bv.ew("com.google.android.gms.measurement")).case_("measurement.scheduler.task_thread.cleanup_on_exit", false);

    @Override
    public boolean Sp() {
        return (Boolean) ciP.Vt();
    }
}
