/*
 * Base for full-screen dialogs: on create it centres the window, lets outside touches or cancel
 * close it and stretches it to match the screen. It ignores repeat show calls and consumes key
 * presses.
 */
package com.dorvetec.ohbike.GUI;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.dorvetec.bleeperbike.R;

public class BaseDialog extends Dialog{
    protected boolean isRegionalVariant = false;//是否是以色列版本
    public BaseDialog(Context context, int themeResId) {
        super(context,themeResId);
        // True only when the app_name resource equals that exact name; subclasses read it to
        // choose variant-specific views.
        isRegionalVariant = context.getResources().getString(R.string.app_name).equals("Ridewell");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        applyWindowLayout();
    }

    private void applyWindowLayout() {
        getWindow().setGravity(Gravity.CENTER);
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        getWindow().getWindowManager();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        getWindow().setAttributes(lp);
        // Let window fill the full screen of mobile phone
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

    }

    @Override
    public void show() {
        // Showing an already visible dialog does nothing.
        if (isShowing()) return;
        super.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true for every key skips Dialog's own key handling.
        return true;
    }


}
