/* Stand-in for the JS bridge library (not served by any registry): the handler for a name that
 * nothing registered; it answers empty, so the page's callback is not left waiting. */
package com.jsbridge;

public class DefaultHandler implements BridgeHandler {
    @Override
    public void handler(String data, CallBackFunction function) {
        if (function != null) {
            function.onCallBack("");
        }
    }
}
