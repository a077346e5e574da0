/* Stand-in for the JS bridge library (not served by any registry): the page's answer callback. */
package com.jsbridge;

public interface CallBackFunction {
    void onCallBack(String data);
}
