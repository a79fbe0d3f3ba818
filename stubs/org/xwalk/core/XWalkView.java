// Stand-in for Crosswalk's org.xwalk.core.XWalkView (Crosswalk is not served): a FrameLayout wrapping a system WebView.
package org.xwalk.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import java.util.Map;

/**
 * The web view Crosswalk draws into; here the page runs in an android.webkit.WebView that fills
 * this layout, so loadUrl, JavaScript interfaces and the clients reach a real web view.
 */
public class XWalkView extends FrameLayout {
    private final WebView webView;

    @SuppressLint("SetJavaScriptEnabled")
    public XWalkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        webView = new WebView(context);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        if (additionalHttpHeaders == null) {
            webView.loadUrl(url);
        } else {
            webView.loadUrl(url, additionalHttpHeaders);
        }
    }

    @SuppressLint({"JavascriptInterface", "AddJavascriptInterface"})
    public void addJavascriptInterface(Object object, String name) {
        webView.addJavascriptInterface(object, name);
    }

    public void setUIClient(XWalkUIClient client) {
        webView.setWebChromeClient(client == null ? null : client.chromeClient);
    }

    public void setResourceClient(XWalkResourceClient client) {
        webView.setWebViewClient(client == null ? new android.webkit.WebViewClient() : client.webViewClient);
    }

    @Override
    public void setBackgroundColor(int color) {
        super.setBackgroundColor(color);
        webView.setBackgroundColor(color);
    }

    /** Crosswalk draws into a SurfaceView; the system web view has no surface order to change. */
    public void setZOrderOnTop(boolean onTop) {
    }

    public void onShow() {
        webView.onResume();
        webView.resumeTimers();
    }

    public void onDestroy() {
        removeView(webView);
        webView.destroy();
    }
}
