/* Stand-in for the JS bridge library (not served by any registry).
 * Protocol of this stand-in: the page calls window.nativeBridge.send(handlerName, data, callbackId);
 * the handler registered under that name (else the default handler) runs on the UI thread, and its
 * answer returns to the page as javascript:window.nativeBridge.onAnswer(callbackId, answer). */
package com.jsbridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class BridgeWebView extends WebView {
    public static final String JS_OBJECT = "nativeBridge";

    private final Map<String, BridgeHandler> handlers = new HashMap<String, BridgeHandler>();
    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    private BridgeHandler defaultHandler = new DefaultHandler();

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addJavascriptInterface(new PageMessages(), JS_OBJECT);
    }

    public void registerHandler(String name, BridgeHandler handler) {
        handlers.put(name, handler);
    }

    public void setDefaultHandler(BridgeHandler handler) {
        defaultHandler = handler;
    }

    /** What the page reaches through window.nativeBridge. */
    public class PageMessages {
        @JavascriptInterface
        public void send(final String handlerName, final String data, final String callbackId) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    BridgeHandler handler = handlers.get(handlerName);
                    (handler != null ? handler : defaultHandler).handler(data, answerTo(callbackId));
                }
            });
        }
    }

    private CallBackFunction answerTo(final String callbackId) {
        return new CallBackFunction() {
            @Override
            public void onCallBack(String answer) {
                final String script = "javascript:window." + JS_OBJECT + ".onAnswer("
                        + JSONObject.quote(callbackId) + "," + JSONObject.quote(answer) + ");";
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    loadUrl(script);
                } else {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            loadUrl(script);
                        }
                    });
                }
            }
        };
    }
}
