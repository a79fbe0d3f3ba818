/*
 * Implements oo by returning the Boolean in ciP, built from key
 * measurement.sdk.collection.retrieve_deeplink_from_bow_2 with true passed alongside.
 */
package com.google.android.gms.internal.i;

public final class on implements oo {
    private static final bu<Boolean> ciP = new cd(bv.ew("com.google.android.gms.measurement")).case_("measurement.sdk.collection.retrieve_deeplink_from_bow_2", true);

    @Override
    public boolean Sp() {
        return (Boolean) ciP.Vt();
    }
}
