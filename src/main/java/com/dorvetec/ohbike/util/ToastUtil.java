/*
 * Shows toasts on the main thread. Each method wraps the Toast call in a Runnable that
 * ThreadUtils.runOnMain runs at once on the main thread, or posts there from any other thread.
 */
package com.dorvetec.ohbike.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Short messages on screen (shown from the main thread, whichever thread asks).
 */
public class ToastUtil {

    public static void showToast(final Context context, final String msg) {
        ThreadUtils.runOnMain(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Same as showToast but with the long duration, for errors.
     */
    public static void showError(final Context context, final String msg) {
        ThreadUtils.runOnMain(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
            }
        });
    }
}
