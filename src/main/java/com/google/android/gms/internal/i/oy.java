/*
 * Hands one result Bundle from the thread calling onResult to a thread blocked in ab, with ckm
 * serving as both store and lock; aa then extracts the "r" entry as a String through do__2.
 */
package com.google.android.gms.internal.i;

import android.os.Bundle;
import android.util.Log;

import java.util.concurrent.atomic.AtomicReference;

public final class oy extends pe {
    private final AtomicReference<Bundle> ckm = new AtomicReference<>();
    /**
     * Set along with the result so that ab skips waiting when onResult already ran and its notify
     * has passed.
     */
    private boolean cdx;

    @Override
    public final void onResult(Bundle bundle) {
        synchronized (ckm) {
            try {
                ckm.set(bundle);
                cdx = true;
            } finally {
                ckm.notify();
            }
        }
    }

    public final String aa(long timeout) {
        return do__2(ab(timeout), String.class);
    }

    // Waits up to the timeout for a result bundle unless one has already arrived.
    public final Bundle ab(long timeout) {
        synchronized (ckm) {
            if (!cdx) {
                try {
                    // As with Object.wait, 0 means no time limit and a negative timeout throws;
                    // after a timeout the returned result is null.
                    ckm.wait(timeout);
                } catch (InterruptedException e) {
                    return null;
                }
            }
            return ckm.get();
        }
    }

    public static <T> T do__2(Bundle bundle, Class<T> clazz) {
        String receivedName;
        if (bundle != null) {
            Object object = bundle.get("r");
            if (object != null) {
                try {
                    return clazz.cast(object);
                } catch (ClassCastException e) {
                    String expectedName = String.valueOf(clazz.getCanonicalName());
                    receivedName = object.getClass().getCanonicalName();
                    // A value of the wrong type is logged under tag AM and rethrown, whereas a
                    // null bundle or a missing "r" entry gives null.
                    Log.w("AM", String.format("Unexpected object type. Expected, Received".concat(": %s, %s"), expectedName, receivedName), e);
                    throw e;
                }
            }
            return null;
        }
        return null;
    }
}
