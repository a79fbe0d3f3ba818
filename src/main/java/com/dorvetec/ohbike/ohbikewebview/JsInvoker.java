/*
 * Turns a function name and string arguments into a javascript: URL and loads it into a web view
 * on the UI thread. Each argument is escaped, then wrapped in single quotes, and the concrete web
 * view class is chosen by SDK level.
 */
package com.dorvetec.ohbike.ohbikewebview;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;

public class JsInvoker {
    /**
     * call js function method
     *
     * @param context
     * @param function the name of js function
     * @param args     the parameter to pass to js
     */
    public static void runJavascript(final Context context,
                                     final View mWebView,
                                     final String function, final String[] args) {

        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // For example, function show with args {"a","b"} becomes javascript:show('a','b').
                // Null or empty args give javascript:show().
                StringBuffer sb = new StringBuffer("javascript:");
                sb.append(function + "(");
                int length = 0;
                if (args != null) {
                    length = args.length;
                }

                for (int i = 0; i < length; i++) {
                    if (i == 0) {
                        sb.append("'" + escapeJsString(args[i]) + "'");
                    } else {
                        sb.append(",'" + escapeJsString(args[i]) + "'");
                    }
                }
                sb.append(")");

                // context must be an Activity, and mWebView must be a SharingOSWebView on API 29
                // and above or a CrossWalkWebView below it; otherwise the cast throws.
                if (Build.VERSION.SDK_INT >= 29) {
                    ((SharingOSWebView) mWebView).loadUrl(sb.toString(),null);
                } else {
                    ((CrossWalkWebView) mWebView).loadUrl(sb.toString(),null);
                }                        }
        });
    }

    private static String escapeJsString(String value) {
        String text = String.valueOf(value);
        StringBuilder out = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\\' || c == '\'' || c == '"' || c == '%' || c == '<' || c == '>'
                    || c < 0x20 || c == '\u2028' || c == '\u2029') {
                out.append(String.format("\\u%04x", (int) c));
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }
}
