/* Stand-in for the JS bridge library (not served by any registry): a native job the page calls. */
package com.jsbridge;

public interface BridgeHandler {
    void handler(String data, CallBackFunction function);
}
