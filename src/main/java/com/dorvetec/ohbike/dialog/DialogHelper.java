/*
 * Builds a non-cancelable AlertDialog and posts it to the main looper when called off the main
 * thread, so the view work happens there.
 */
package com.dorvetec.ohbike.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

/**
 * A message dialog with a positive and an optional negative button (none when its text is empty),
 * shown on the main thread whichever thread asks.
 */
public class DialogHelper {

    public static void showAlert(final Context context, final String msg,
                                 final String posText, final DialogInterface.OnClickListener posListener,
                                 final String negText, final DialogInterface.OnClickListener negListener) {
        Runnable show = new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(context)
                        .setMessage(msg)
                        .setCancelable(false)
                        .setPositiveButton(posText, posListener);
                // Without a negative text the dialog has only the positive button, and negListener
                // is ignored.
                if (!TextUtils.isEmpty(negText)) {
                    builder.setNegativeButton(negText, negListener);
                }
                builder.show();
            }
        };
        // On the main thread the dialog shows at once; elsewhere the call returns before the
        // posted Runnable shows it.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            new Handler(Looper.getMainLooper()).post(show);
        }
    }
}
