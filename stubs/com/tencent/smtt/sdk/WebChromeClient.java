/* Stand-in for the X5 web view's chrome client (a renderer, not served by any registry). */
package com.tencent.smtt.sdk;

public class WebChromeClient {
    public void onProgressChanged(WebView view, int newProgress) {
    }
}
