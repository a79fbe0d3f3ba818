// Stand-in for Crosswalk's org.xwalk.core.XWalkResourceClient (Crosswalk is not served): backed by a system WebViewClient.
package org.xwalk.core;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/** Resource-loading callbacks of an XWalkView, fed by the system web view it wraps. */
public class XWalkResourceClient {
    private final XWalkView view;

    final WebViewClient webViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            return XWalkResourceClient.this.shouldOverrideUrlLoading(view, url);
        }
    };

    public XWalkResourceClient(XWalkView view) {
        this.view = view;
    }

    /** false: the view loads the URL itself. */
    public boolean shouldOverrideUrlLoading(XWalkView view, String url) {
        return false;
    }
}
