/*
 * A WebChromeClient that overrides nothing, so every callback keeps the default behavior.
 */
package com.selnetor.common.widget;

import android.webkit.WebChromeClient;

public class MyWebChromeClient extends WebChromeClient {
}
