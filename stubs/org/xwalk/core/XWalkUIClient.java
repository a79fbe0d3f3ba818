// Stand-in for Crosswalk's org.xwalk.core.XWalkUIClient (Crosswalk is not served): a plain system WebChromeClient.
package org.xwalk.core;

import android.webkit.WebChromeClient;

/** UI callbacks of an XWalkView; the stand-in keeps the system web view's default behaviour. */
public class XWalkUIClient {
    private final XWalkView view;
    final WebChromeClient chromeClient = new WebChromeClient();

    public XWalkUIClient(XWalkView view) {
        this.view = view;
    }
}
