/*
 * Each incoming intent, whether on first start or on reuse, is passed to the IWXAPI so that onResp
 * can fire. The activity finishes after handling its one response.
 */
package com.selnetor.pharmacy.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.selnetor.common.App;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/** 微信支付结果回调页面：把结果码以广播 wx.code.bt 交给 MainAty */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// App.getAppId() must already be set here, or the API is created with a null id.
		api = WXAPIFactory.createWXAPI(this, App.getAppId());
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent() pointing at the latest intent when the activity is reused.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		Intent intent = new Intent("wx.code.bt");
		// errCode is sent as a decimal string, so -1 becomes "-1".
		intent.putExtra("code", String.valueOf(resp.errCode));
		sendBroadcast(intent);
		finish();
	}
}
