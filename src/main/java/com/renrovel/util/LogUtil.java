/*
 * Sends SDK log lines to the Android log under one fixed tag, gated by Constant.isShowLog().
 */
package com.renrovel.util;

import android.util.Log;

public class LogUtil {
	private static final String TAG = "SZ_AppTrack";

	/**
	 * 按级别输出日志（"i"、"w"、"e"），仅在 Constant.isShowLog() 为真时输出
	 */
	public static void log(String type, String msg) {
		if (!Constant.isShowLog()) {
			return;
		}
		// String.valueOf turns a null message into the text null.
		String text = String.valueOf(msg);
		if ("e".equals(type)) {
			Log.e(TAG, text);
		} else if ("w".equals(type)) {
			Log.w(TAG, text);
		} else {
			Log.i(TAG, text);
		}
	}
}
