// Stand-in for Crosswalk's org.xwalk.core.XWalkPreferences (Crosswalk is not served): settings go to the system web view.
package org.xwalk.core;

import android.webkit.WebView;

/** Global Crosswalk settings; REMOTE_DEBUGGING goes on to the system web view's debugging switch. */
public class XWalkPreferences {
    public static final String REMOTE_DEBUGGING = "remote-debugging";

    public static void setValue(String key, boolean enabled) {
        if (REMOTE_DEBUGGING.equals(key)) {
            WebView.setWebContentsDebuggingEnabled(enabled);
        }
    }
}
