/*
 * Passes each Status received by catch_ straight to the gh given at construction.
 */
package com.google.android.gms.internal.d;

import com.google.android.gms.common.api.Status;

final class gk extends fg {
    private final gh bZL;

    gk(gh resultDelegate) {
        this.bZL = resultDelegate;
    }

    @Override
    public final void catch_(Status status) {
        this.bZL.try_(status);
    }
}
