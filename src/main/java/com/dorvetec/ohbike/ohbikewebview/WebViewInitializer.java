package com.dorvetec.ohbike.ohbikewebview;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.WebView;

/**
 * Process-wide web view setup before the page is loaded: the page keeps its session in cookies,
 * and a second process of the app (API 28+) must not share the main process's web view data
 * directory. Throws IllegalStateException when a web view of this process already uses the
 * directory; the caller goes on without it.
 */
public class WebViewInitializer {

    public static void initialize(Activity activity) {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);

        if (Build.VERSION.SDK_INT >= 28) {
            String processName = Application.getProcessName();
            if (processName != null && !activity.getPackageName().equals(processName)) {
                WebView.setDataDirectorySuffix(processName);
            }
        }
    }
}
