/* Stand-in for the X5 web view's client (a renderer, not served by any registry). */
package com.tencent.smtt.sdk;

public class WebViewClient {
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return false;
    }
}
