/* Stand-in for the JS bridge library (not served by any registry): the bridge web view's client. */
package com.jsbridge;

import android.webkit.WebViewClient;

public class BridgeWebViewClient extends WebViewClient {
    public BridgeWebViewClient(BridgeWebView webView) {
    }
}
