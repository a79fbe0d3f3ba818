/*
 * Holds integer constants; only zza, set to 1 in the static block, is public.
 */
package com.google.android.gms.internal.i;

public final class ow {
    private static final int[] caW;
    public static final int zza;
    private static final int caV = 2;

    static {
        zza = 1;
        caW = new int[]{1, 2};
    }
}
