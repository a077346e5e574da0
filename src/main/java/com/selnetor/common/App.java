/*
 * Application subclass holding a static WeChat appId shared between activities; it is null until
 * set.
 */
package com.selnetor.common;

import android.app.Application;

public class App extends Application {
	/** 微信支付的 appId，由 MainAty.callWXPay 保存，WXPayEntryActivity 读取 */
	private static String appId;

	public static void setAppId(String id) {
		appId = id;
	}

	public static String getAppId() {
		return appId;
	}
}
