/*
 * Runs the app's main screen: a JS-bridge web view loads the storefront page, and native handlers
 * registered by name let that page start WeChat, Alipay or CcbNetPay payments, QR scanning,
 * sharing, speech input, push aliasing and cache clearing. Bridge callbacks are kept in fields
 * (wxfunction, ccbfunction, resultFunction) so that a result arriving later, from a broadcast, a
 * handler message or an activity result, can still be sent back to the page as JSON. Three
 * receivers guarded by BROADCAST_PERMISSION carry push messages, notification URLs and payment
 * returns. Notification URLs open in an overlay web view that Back dismisses. Alipay and the bank
 * SDK run on worker threads, and the Alipay result returns to the UI thread through mhandler.
 */
package com.selnetor.pharmacy.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.alipay.sdk.app.PayTask;
import com.ccb.ccbnetpay.CcbNetPay;
import com.ccb.ccbnetpay.dialog.CCBProgressDialog;
import com.ccb.ccbnetpay.util.SyncMessageReminder;
import com.selnetor.common.App;
import com.selnetor.common.PayResult;
import com.selnetor.common.flyvoice.IatDemo;
import com.selnetor.common.jpush.ExampleUtil;
import com.selnetor.common.loc.DemoMapActivity;
import com.selnetor.common.utils.FastJsonUtils;
import com.selnetor.common.utils.HttpUtil;
import com.selnetor.common.widget.MyWebChromeClient;
import com.selnetor.pharmacy.R;
import com.jsbridge.BridgeHandler;
import com.jsbridge.BridgeWebView;
import com.jsbridge.BridgeWebViewClient;
import com.jsbridge.CallBackFunction;
import com.jsbridge.DefaultHandler;
import com.renrovel.apptrack.AppTrack_2704;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.smtt.sdk.WebChromeClient;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;
import com.yzq.zxinglibrary.android.CaptureActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MainAty extends Activity implements SyncMessageReminder.OnSyncMessageReceivedListener{
	/**
	 * Static flag for the double-press exit window: exit() sets it on the first Back press at the
	 * root page, and any message handled by mhandler clears it.
	 */
	private static boolean isExit = false;
	/**
	 * Message what value that marks an Alipay result in mhandler; the delayed what 0 posted by
	 * exit() only clears isExit.
	 */
	private static final int SDK_ALIPAY_FLAG = 2;
	/**
	 * Request code for the scanner activity; onActivityResult acts on resultCode alone.
	 */
	private static final int RESULT_QRCODE = 100;		//二维码扫描返回值

	private final String TAG = "MainAty";

	@BindView(R.id.cartwebview)
	WebView cartwebview;
	@BindView(R.id.gbhui_wv)
	BridgeWebView gbhui_wv;

	@BindView(R.id.tbsWenView)
	com.tencent.smtt.sdk.WebView tbsWebView;

	@BindView(R.id.webRL)
	RelativeLayout webRL;

	@BindView(R.id.contentRL)
	RelativeLayout contentRL;

	@BindView(R.id.progressBarWeb)
	ProgressBar progressBarWeb;

	@BindView(R.id.progressBar)
	ProgressBar progressBar;

	@BindView(R.id.loading_ll)
	LinearLayout loadingLl;

	@BindView(R.id.error_lin)
	LinearLayout errorLin;

	@BindView(R.id.error_info)
	TextView errorInfo;

	@BindView(R.id.reloading_btn)
	Button reloadingBtn;

	private Intent intent = new Intent();
	private IatDemo iatDemo = null;
	private UMShareListener umShareListener;
	private ShareAction mShareAction;
	/**
	 * Shared by submitFromCapture and submitFromIatEnd, so a scan result goes to whichever of the
	 * two stored its callback last.
	 */
	public static CallBackFunction resultFunction ;
	private Context context;
	/**
	 * Set when a load error shows the error panel, so onPageFinished does not reveal the web view
	 * over it; the reload button clears it.
	 */
	private boolean failStatus;

	/**
	 * Kept static because the WeChat outcome arrives later as a "wx.code.bt" broadcast, and
	 * RefreshDate answers the page through this callback.
	 */
	public static CallBackFunction wxfunction;
	/**
	 * Stored before a bank payment starts; RefreshDate answers it when a "ccb.return.bt" broadcast
	 * arrives.
	 */
	private CallBackFunction ccbfunction;
	/**
	 * 微信支付的错误返回值
	 */
	public static String errCode;
	public static final String SDK_CANCEL_FINISH_ACTION = "sdk_cancel_finish_action";

	private MessageReceiver mMessageReceiver;
	private URLReceiver mUrlReceiver;
	public static final String MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";
	public static final String NOTIFICATION_OPEN_ACTION = "com.example.jpushdemo.NOTIFICATION_OPEN_ACTION";
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_EXTRAS = "extras";
	/** 只有持有本应用签名权限的发送方（本应用自身）才能把广播送到这里的接收器 */
	public static final String BROADCAST_PERMISSION = "com.selnetor.pharmacy.permission.BROADCAST";
	/**
	 * Set to this activity in initCCB and handed to CcbNetPay and SyncMessageReminder, so bank SDK
	 * status reaches receivedMessage.
	 */
	private SyncMessageReminder.OnSyncMessageReceivedListener mOnSyncMessageReceivedListener = null;

	/**
	 * True only between onResume and onPause.
	 */
	public static boolean isForeground = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered here and removed in onDestroy, so push messages and notification URLs are
		// still received while the screen is paused.
		registerMessageReceiver();  // used for receive msg
		registerURLReceiver();

		context = this;

		// Must come before setContentView; the platform rejects window features requested after
		// the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_aty);
		// Fills the @BindView fields; all the setup below uses them, so binding must follow
		// setContentView.
		ButterKnife.bind(this);

		initCartWebView();
		AppTrack_2704.countAppOpen(this);

		initWebView();
		initTBS();
		initCCB();
		// The storefront loads whether the permissions are granted or denied, so the page never
		// waits on the user's choice; on denial the settings dialog is shown as well.
		AndPermission.with(this)
				.permission(Manifest.permission.CAMERA,
						Manifest.permission.WRITE_EXTERNAL_STORAGE,
						Manifest.permission.READ_EXTERNAL_STORAGE,
						Manifest.permission.READ_PHONE_STATE,
						Manifest.permission.ACCESS_FINE_LOCATION,
						Manifest.permission.ACCESS_COARSE_LOCATION,
						Manifest.permission.RECORD_AUDIO,
						Manifest.permission.CALL_PHONE)
				.callback(new PermissionListener() {
					@Override
					public void onSucceed(int requestCode, @NonNull List<String> grantedPermissions) {
						gbhui_wv.loadUrl("https://wap.gbhui.com/index.html");
					}

					@Override
					public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
						gbhui_wv.loadUrl("https://wap.gbhui.com/index.html");
						AndPermission.defaultSettingDialog(MainAty.this).show();
					}
				}).start();

		// Returning true consumes the long press, so the web view's own long-press handling never
		// runs.
		gbhui_wv.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});

		// Handles bridge messages whose handler name matches none of the registerHandler calls
		// below.
		gbhui_wv.setDefaultHandler(new DefaultHandler());
		gbhui_wv.setWebViewClient(new BridgeWebViewClient(gbhui_wv) {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// Error code 500 returns before any UI change, so the page stays as it is.
				if(errorCode==500)
					return;
				// The message depends on connectivity: with a network the server is reported
				// unreachable, without one the user is told to check network settings.
				if(HttpUtil.isNetworkConnected(getApplicationContext())){
					errorInfo.setText("服务器连接不成功,请联系管理员");
				}else{
					errorInfo.setText("无法连接网络,请检查网络设置");
				}
				failStatus=true;
				errorLin.setVisibility(View.VISIBLE);
				gbhui_wv.setVisibility(View.GONE);
				loadingLl.setVisibility(View.GONE);

				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			@Override
			public void onPageFinished(WebView webView, String url) {
				// After an error the error panel must stay on top, so only a clean load hides the
				// loading panel and shows the page.
				if (!failStatus) {
					loadingLl.setVisibility(View.GONE);
					gbhui_wv.setVisibility(View.VISIBLE);
				}
				super.onPageFinished(webView, url);
			}
		});
		reloadingBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears the error state and shows only the loading panel; onPageFinished reveals
				// the web view again if this load has no error.
				failStatus=false;
				loadingLl.setVisibility(View.VISIBLE);
				errorLin.setVisibility(View.GONE);
				gbhui_wv.setVisibility(View.GONE);
				gbhui_wv.loadUrl("https://wap.gbhui.com/index.html");
			}
		});
		gbhui_wv.setWebChromeClient(new MyWebChromeClient(){
			public void onProgressChanged(WebView view, int progress){
				super.onProgressChanged(view, progress);
				// Hidden at 100 and shown while below it; the early return skips a repeated hide
				// once the bar is already gone.
				if(progress==100){
					if (progressBar.getVisibility()==View.GONE) {
						return;
					}
					progressBar.setVisibility(View.GONE);
				}else{
					if(View.GONE==progressBar.getVisibility()){
						progressBar.setVisibility(View.VISIBLE);
					}
					progressBar.setProgress(progress);
				}
			}
		});

		// The page sends JSON with "ptype" and "data": "1" is WeChat with an object of strings,
		// "2" is Alipay with an order string, "3" is the bank with a parameter string. Any other
		// ptype does nothing, and the callback is never answered. WeChat and bank callbacks are
		// stored because their results come back by broadcast; the Alipay callback travels inside
		// the handler message.
		gbhui_wv.registerHandler("submitFromWXPay", new BridgeHandler() {
			@Override
			public void handler(String data, CallBackFunction function) {
				Map<String,Object> params=FastJsonUtils.json2map(data);
				if (params.get("ptype").equals("1")) {
					wxfunction = function;
					callWXPay((Map<String, String>) params.get("data"), function);
				}else if (params.get("ptype").equals("2")) {
					callAliPay((String) params.get("data"), function);
				}else if (params.get("ptype").equals("3")) {
                    ccbfunction = function;
                    callCCBPay((String) params.get("data"), function);
				}

			}
		});

		// The callback is stored so that onScanCodeResult can send back the scanned text once the
		// scanner activity returns.
		gbhui_wv.registerHandler("submitFromCapture", new BridgeHandler() {

			@Override
			public void handler(String data, CallBackFunction function) {
				Log.i(TAG, "handler = submitFromCapture, data from web = " + data);
				callCaptureAty();
				resultFunction = function;
			}

		});
		// Reads title, link, imgUrl and desc from the JSON; the page's callback is not answered,
		// and the outcome is shown only as toasts from umShareListener.
		gbhui_wv.registerHandler("submitFromShare", new BridgeHandler() {
			@Override
			public void handler(String data, CallBackFunction function) {
				Log.i(TAG, "handler = submitFromShare, data from web = " + data);
				Map<String, Object> params = FastJsonUtils.json2map(data);
				callShareAty((String) params.get("title"),
						(String) params.get("link"),
						(String) params.get("imgUrl"),
						(String) params.get("desc"));

			}
		});
		gbhui_wv.registerHandler("submitFromIatStart", new BridgeHandler() {

			@Override
			public void handler(String data, CallBackFunction function) {
				Log.i(TAG, "handler = submitFromIatStart, data from web = " + data);
				// The IatDemo is created on the first request and reused afterwards; callIatAty
				// and the permission result both depend on it being non-null.
				if(iatDemo == null){
					iatDemo = new IatDemo();
				}
				callIatAty();

			}
		});
		gbhui_wv.registerHandler("submitFromIatEnd", new BridgeHandler() {

			@Override
			public void handler(String data, CallBackFunction function) {
				Log.i(TAG, "handler = submitFromIatEnd, data from web = " + data);

				// Only stores the callback, in the same field the scanner uses.
				resultFunction = function;
			}
		});
		gbhui_wv.registerHandler("platform", new BridgeHandler() {

			@Override
			public void handler(String data, CallBackFunction function) {
				// Replies with a fixed platform name so the page can choose Android-specific
				// behaviour.
				function.onCallBack("Android");
			}

		});
		gbhui_wv.registerHandler("clearCache", new BridgeHandler() {

			@Override
			public void handler(String data, CallBackFunction function) {
				Log.i(TAG, "handler = clearCache, data from web = " + data);
				// Passing true also removes disk cache files; clearing history keeps Back from
				// returning to pages loaded before the clear.
				gbhui_wv.clearCache(true);
				gbhui_wv.clearHistory();
			}

		});
		gbhui_wv.registerHandler("setJpushAlia", new BridgeHandler() {

			@Override
			public void handler(final String data, final CallBackFunction callback) {
				// The raw bridge data is used as the alias itself; the page gets "1" when the
				// result code is 0 and "0" otherwise.
				JPushInterface.setAlias(context, data, new TagAliasCallback() {

					@Override
					public void gotResult(int code, String tag, Set<String> alias) {
						if(code == 0){
							callback.onCallBack("1");
						}else{
							callback.onCallBack("0");
						}
					}
				});

			}

		});
		// One share board with four platforms is built here; callShareAty sets a new click
		// callback on it for each request.
		mShareAction = new ShareAction(this)
				.setDisplayList(SHARE_MEDIA.QQ,
						SHARE_MEDIA.WEIXIN,
						SHARE_MEDIA.WEIXIN_CIRCLE,
						SHARE_MEDIA.SINA);
	}
	private void initCCB() {
		mOnSyncMessageReceivedListener = this;
	}

	@Override
	protected void onResume() {
		super.onResume();
		isForeground = true;
		final IntentFilter filter = new IntentFilter();
		filter.addAction("wx.code.bt");
		filter.addAction("ccb.return.bt");
		// Registered with BROADCAST_PERMISSION, so only senders holding that permission can
		// deliver the payment-return actions; it is unregistered in onDestroy.
		registerReceiver(refreshDate, filter, BROADCAST_PERMISSION, null);
	}

	@Override
	protected void onPause() {
		isForeground = false;
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// All three receivers are unregistered in one try, and any exception thrown there is
		// caught and ignored.
		try {
			unregisterReceiver(mMessageReceiver);
			if(null != mUrlReceiver){
				unregisterReceiver(mUrlReceiver);
			}
			unregisterReceiver(refreshDate);
		} catch (Exception e) {
		}
	}

	private void initCartWebView(){

		cartwebview.getSettings().setJavaScriptEnabled(true);//开启javascript属性
		//几个主浏览器的UA均增加ShangZhu_的前缀
		WebSettings settings = cartwebview.getSettings();
		String ua = settings.getUserAgentString();
		// Every occurrence of "Chrome" in the default user agent gets a prefix, so pages can
		// detect that they are running inside the app.
		ua = ua.replaceAll("Chrome", "RenroVel_Chrome");
		settings.setUserAgentString(ua);
		// The load starts before the tracker is attached and before a plain WebViewClient is set.
		cartwebview.loadUrl("http://192.168.2.102:8080/sctest/cart/index.html");
		AppTrack_2704.initWebView(cartwebview);
		cartwebview.setWebViewClient(new WebViewClient());

	}

	private void initWebView(){
		WebSettings settings = gbhui_wv.getSettings();
		settings.setJavaScriptEnabled(true); //打开javascript开关
		settings.setJavaScriptCanOpenWindowsAutomatically(true); //设置js可以直接打开窗口，如window.open()，默认为false
		settings.setBuiltInZoomControls(true);//设置内置的缩放控件
		settings.setSupportZoom(false);//不支持缩放
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS); //支持内容重新布局
		settings.setBlockNetworkImage(false);//不阻止加载网络图片
		settings.setUseWideViewPort(true);//支持viewport
		settings.setLoadsImagesAutomatically(true);//支持自动加载图片
		settings.setLoadWithOverviewMode(true);
		settings.setSavePassword(true);//保存密码
		settings.setSaveFormData(true);//保存表单数据
		settings.setGeolocationEnabled(true);//启用地理定位
		//设置定位的数据库路径
		settings.setGeolocationDatabasePath(getDir("database", Context.MODE_PRIVATE).getPath());
		settings.setDomStorageEnabled(true);//启用DOM存储

		gbhui_wv.setVerticalScrollBarEnabled(false);
		gbhui_wv.requestFocusFromTouch();
		gbhui_wv.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);// 滚动条在WebView内侧显示
	}

	private void initTBS(){
		//设置支持javascript
		tbsWebView.getSettings().setJavaScriptEnabled(true);
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is handled in priority order: close the notification overlay if it is visible; else
		// go back in the main view unless it is at a page ending in index.html; else at index.html
		// run the two-press exit.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(tbsWebView!=null && webRL.getVisibility()==View.VISIBLE){
				webRL.setVisibility(View.GONE);
				contentRL.setVisibility(View.VISIBLE);
				// Stopping the load and clearing its cache and history means the next notification
				// URL opens in an empty overlay.
				tbsWebView.stopLoading();
				tbsWebView.clearCache(true);
				tbsWebView.clearHistory();
				return true;
			}else
			if(gbhui_wv!=null && gbhui_wv.canGoBack() &&
				!gbhui_wv.getOriginalUrl().endsWith("index.html")){
				gbhui_wv.goBack();
				// Reads the API level from the string field; below 16 the press also falls through
				// to super after goBack.
				if(Integer.parseInt(Build.VERSION.SDK) >= 16){
					return true;
				}
			}else {
				if(gbhui_wv.getOriginalUrl()==null){
					return super.onKeyDown(keyCode, event);
				}else if(gbhui_wv.getOriginalUrl().endsWith("index.html")){
					exit();
					return true;
				}
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	private void exit(){
		// First press at t=0 shows a toast and posts a message for t=2000 ms that clears isExit; a
		// second press at t=1500 finishes and ends the process, while one at t=2500 just shows the
		// toast again.
		if(!isExit){
			isExit = true;
			Toast.makeText(getApplicationContext(), "再按一次返回键退出程序", Toast.LENGTH_SHORT).show();
			mhandler.sendEmptyMessageDelayed(0, 2000);
		}else{
			finish();
			System.exit(0);
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler mhandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			isExit = false;
			// The message object is a map: key "1" holds the raw Alipay result map and key "2" the
			// page's callback, as packed in callAliPay.
			if (msg.what == SDK_ALIPAY_FLAG) {
				@SuppressWarnings("unchecked")
				Map<String, Object> params = (Map<String, Object>) msg.obj;
				Log.i("czy", FastJsonUtils.toJSON(params));
				CallBackFunction func = (CallBackFunction) params.get("2");
				PayResult payResult = new PayResult((Map<String, String>)params.get("1"));
				@SuppressWarnings("unused")
				String resultInfo = payResult.getResult();
				String resultStatus = payResult.getResultStatus();
				Map<String, String> response = new HashMap<String, String>();
				// 判断resultStatus 为9000则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {

					Map<String, String> params_ss=new HashMap<>();
					params_ss.put("err_msg","支付成功");
					params_ss.put("err_code","ok");
					String callBackJson = FastJsonUtils.map2Json(params_ss);
					Toast.makeText(MainAty.this, "支付成功", Toast.LENGTH_SHORT).show();
					func.onCallBack(callBackJson);
				} else {
					Map<String, String> params_ff=new HashMap<>();
					params_ff.put("err_msg","支付失败");
					params_ff.put("err_code","fail");
					String callBackJson = FastJsonUtils.map2Json(params_ff);
					Toast.makeText(MainAty.this, "支付失败", Toast.LENGTH_SHORT).show();
					func.onCallBack(callBackJson);
				}
			}

		}
	};

	RefreshDate refreshDate = new RefreshDate();
	/**
	 * Turns payment-return broadcasts into JSON with err_msg and err_code and sends it to the
	 * stored WeChat or bank callback.
	 */
	private class RefreshDate extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			switch (intent.getAction()) {
				case "wx.code.bt":

					Map<String, String> params_wx;
					params_wx=new HashMap<String, String>();
					// Code "0" means paid, "-2" cancelled, anything else failed; an empty or
					// missing code produces no callback and no toast.
					errCode = intent.getStringExtra("code") ;
					Log.i("czy", errCode);
					if (!TextUtils.isEmpty(errCode) ) {

						if(TextUtils.equals(errCode, "0")){
							params_wx.put("err_msg", "支付成功");
							params_wx.put("err_code", "ok");
							String callBackJson = FastJsonUtils.map2Json(params_wx);
							if (wxfunction != null) {
								wxfunction.onCallBack(callBackJson);
							}
							Toast.makeText(MainAty.this.context, "支付成功", Toast.LENGTH_SHORT).show();
						}else if(TextUtils.equals(errCode, "-2")){
							params_wx.put("err_msg", "支付取消");
							params_wx.put("err_code", "cancel");
							String callBackJson = FastJsonUtils.map2Json(params_wx);
							if (wxfunction != null) {
								wxfunction.onCallBack(callBackJson);
							}
							Toast.makeText(MainAty.this.context, "支付取消", Toast.LENGTH_SHORT).show();
						}
						else{
							params_wx.put("err_msg","支付失败");
							params_wx.put("err_code","fail");
							String callBackJson = FastJsonUtils.map2Json(params_wx);
							if (wxfunction != null) {
								wxfunction.onCallBack(callBackJson);
							}
							Toast.makeText(MainAty.this.context, "支付失败", Toast.LENGTH_SHORT).show();
						}
						// Cleared after use, so a stale code never sits in the static field.
						errCode = null;
					}
					break;
				case "ccb.return.bt":
					String ccbParam = intent.getStringExtra("CCBPARAM");
					// Parses "&"-separated key=value pairs: "SUCCESS=Y&ORDERID=7" gives SUCCESS→Y;
					// a bare key gets an empty value; a pair with two "=" signs splits into three
					// parts and is dropped.
					String[] str = ccbParam.split("&");
					Map<String,String> params=new HashMap<String,String>();
					for(int i=0;i<str.length;i++){
						String[] k_v = str[i].split("=");
						if((k_v.length)==2){
							params.put(k_v[0], k_v[1]);
						}
						if((k_v.length)==1)
						{
							params.put(k_v[0], "");
						}
					}
					Map<String,String> params_ccb=new HashMap<String,String>();
					String success=params.get("SUCCESS");
					// "Y" is success and any other non-empty value is failure; if SUCCESS is
					// absent the page gets no callback. No toast is shown on this path.
					if(!TextUtils.isEmpty(success) ){
						if(TextUtils.equals(success, "Y")){
							params_ccb.put("err_msg", "支付成功");
							params_ccb.put("err_code", "ok");
							String callBackJson = FastJsonUtils.map2Json(params_ccb);
							if (ccbfunction != null) {
								ccbfunction.onCallBack(callBackJson);
							}
						}else{
							params_ccb.put("err_msg", "支付失败");
							params_ccb.put("err_code", "fail");
							String callBackJson = FastJsonUtils.map2Json(params_ccb);
							if (ccbfunction != null) {
								ccbfunction.onCallBack(callBackJson);
							}
						}
					}
			}
		}

	}
	public void registerMessageReceiver() {
		mMessageReceiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter();
		// The high priority only affects ordering among receivers of ordered broadcasts; the
		// permission limits senders to holders of BROADCAST_PERMISSION.
		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
		filter.addAction(MESSAGE_RECEIVED_ACTION);
		registerReceiver(mMessageReceiver, filter, BROADCAST_PERMISSION, null);
	}

	public void registerURLReceiver() {
		mUrlReceiver = new URLReceiver();
		IntentFilter filter = new IntentFilter();
		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
		filter.addAction(NOTIFICATION_OPEN_ACTION);
		registerReceiver(mUrlReceiver, filter, BROADCAST_PERMISSION, null);
	}

	public class MessageReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
				String messge = intent.getStringExtra(KEY_MESSAGE);
				String extras = intent.getStringExtra(KEY_EXTRAS);
				StringBuilder showMsg = new StringBuilder();
				showMsg.append(KEY_MESSAGE + " : " + messge + "\n");
				// Extras are added as a second line only when non-empty.
				if (!ExampleUtil.isEmpty(extras)) {
					showMsg.append(KEY_EXTRAS + " : " + extras + "\n");
				}
			}
		}
	}

	private class URLReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			//通知点击后打开的一个Url地址
			String url = intent.getStringExtra(KEY_EXTRAS);
			showURLByNotification(url);
		}
	}

	private void showURLByNotification(String url){
		// Does nothing for an empty URL or before the overlay views are bound.
		if(TextUtils.isEmpty(url)){
			return;
		}
		if(null == webRL){
			return;
		}
		if(null == tbsWebView){
			return;
		}
		if(null == contentRL){
			return;
		}

		// Shows the overlay in place of the main content; Back in onKeyDown reverses this.
		webRL.setVisibility(View.VISIBLE);
		contentRL.setVisibility(View.GONE);
		tbsWebView.loadUrl(url);

		progressBarWeb.setMax(100);

		//处理重定向
		tbsWebView.setWebViewClient(new com.tencent.smtt.sdk.WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(com.tencent.smtt.sdk.WebView view, String url) {
				com.tencent.smtt.sdk.WebView.HitTestResult hitTestResult = view.getHitTestResult();
				//加载的url不为空且hitTestResult为空，说明是重定向
				if (!TextUtils.isEmpty(url) && hitTestResult == null) {
					view.loadUrl(url);
					return true;
				}
				return super.shouldOverrideUrlLoading(view, url);
			}
		});

		//监视加载进度
		tbsWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(com.tencent.smtt.sdk.WebView webView, int newProgress) {
				if (newProgress == 100) {
					if (progressBarWeb.getVisibility() == View.GONE) {
						return;
					}
					progressBarWeb.setVisibility(View.GONE);
				} else {
					if (progressBarWeb.getVisibility() != View.VISIBLE) {
						progressBarWeb.setVisibility(View.VISIBLE);
					}
					progressBarWeb.setProgress(newProgress);
				}
			}
		});
	}

	public void callWXPay(Map<String, String> params, CallBackFunction function){
		Log.i("czy", FastJsonUtils.toJSON(params));
		// A non-empty err_code from the server means the order was not created: the page gets the
		// fail JSON and the code is shown as a toast. Otherwise the request is sent, and the
		// result arrives later through the "wx.code.bt" broadcast.
		if (TextUtils.isEmpty(params.get("err_code")) ) {

			PayReq request = new PayReq();
			App.setAppId(params.get("appid"));
			request.appId = params.get("appid");
			request.partnerId = params.get("mch_id");
			request.prepayId = params.get("prepay_id");
			request.packageValue = params.get("packageValue");
			request.nonceStr = params.get("nonce_str");
			request.timeStamp = params.get("timeStamp");
			request.sign = params.get("sign");

			// The API object is created and registered with the order's own appid before sending,
			// so the request goes out under the app id from the order.
			IWXAPI wx_api = WXAPIFactory.createWXAPI(context, request.appId);
			wx_api.registerApp(request.appId);
			wx_api.sendReq(request);
		}else{
			Map<String, String> params_ff=new HashMap<>();
			params_ff.put("err_msg","支付失败");
			params_ff.put("err_code","fail");
			String callBackJson = FastJsonUtils.map2Json(params_ff);
			function.onCallBack(callBackJson);
			Toast.makeText(this, params.get("err_code"), Toast.LENGTH_SHORT).show();
		}

	}
	public void callAliPay(final String orderInfo, final CallBackFunction function){


		// An empty order string shows a toast and returns without answering the page's callback.
		if (TextUtils.isEmpty(orderInfo)) {
			Toast.makeText(context, "支付宝返回为空", Toast.LENGTH_SHORT).show();
			return;
		}else{

			Runnable payRunnable = new Runnable(){
				@Override
				public void run() {
					PayTask alipay = new PayTask(MainAty.this);
					// payV2 blocks until the payment flow ends, which is why it runs on a new
					// thread; true asks the SDK to show its loading view.
					Map<String, String> result = alipay.payV2(orderInfo, true);
					Log.i("msp", result.toString());

					Message msg = new Message();
					Map<String, Object> params =new HashMap<String, Object>();
					params.put("1", result);
					params.put("2", function);

					msg.what = SDK_ALIPAY_FLAG;
					msg.obj = params;
					// The result and callback are posted to mhandler so that the callback and the
					// toasts run on the UI thread.
					mhandler.sendMessage(msg);
				}
			};
			Thread payThread = new Thread(payRunnable);
			payThread.start();
		}
	}
	/**
	 * ccb支付
	 * @param param
	 */
	private void callCCBPay(String param, CallBackFunction function) {
        handleCcbAppPay(param, function);
    }
    private void handleCcbAppPay(final String urlParams,final CallBackFunction function) {
        final CCBProgressDialog ccbProgressDialog = new CCBProgressDialog(this);
        // The dialog is shown on the UI thread before the worker starts; CcbNetPay receives it
        // together with the listener.
        if(!ccbProgressDialog.isShowing()){
            ccbProgressDialog.showDialog();//显示等待框
        }
        Runnable payRunnable = new Runnable(){
            @Override
            public void run() {
                if(TextUtils.isEmpty(urlParams)){
                    // With empty parameters the reminder runs on the UI thread and reports code 2
                    // with the message to receivedMessage instead of starting the bank app.
                    runOnUiThread(new SyncMessageReminder(2, "商户参数串为空,不能支付",mOnSyncMessageReceivedListener));
                    return;
                }
                CcbNetPay ccbNetPay = new CcbNetPay(MainAty.this,mOnSyncMessageReceivedListener,ccbProgressDialog);
                ccbNetPay.doStartApp(urlParams);                        //建行支付
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }
	@Override
	public void receivedMessage(int what, String param) {
		//支付状态信息提示

		switch (what) {
			case 1:
				Log.v("xiaoma","建行支付错误反馈case 1:" + param);
				break;
			case 2:
				Log.v("xiaoma","建行支付错误反馈case 2:" + param);
				break;
			default:
				Log.v("xiaoma","建行支付错误反馈default:" + param);
				break;
		}
	}

	/**
	 * 跳转到扫一扫screen
	 */
	public void callCaptureAty(){
		if (Build.VERSION.SDK_INT >= 23) {
			String[] mPermissionList = new String[] {
					Manifest.permission.CAMERA,
			};

			// From API 23 the camera is requested with code 0 when missing. The check after the
			// request still sees it denied, because the request completes asynchronously, so the
			// scanner starts once, from onRequestPermissionsResult.
			if ((checkSelfPermission(mPermissionList[0])) != PackageManager.PERMISSION_GRANTED) {
				//第 1 步: 检查是否有相应的权限
				requestPermissions(mPermissionList, 0);
			}
			if ((checkSelfPermission(mPermissionList[0])) == PackageManager.PERMISSION_GRANTED) {
				startCaptureAty();
			}
		}else{
			startCaptureAty();
		}
	}

	/**share screen
	 * @param title
	 * @param link
	 * @param imgUrl
	 * @param desc
	 */
	public void callShareAty(String title, String link, String imgUrl, String desc){
		// All four fields are required; the first empty one triggers a long toast and stops the
		// share.
		if(TextUtils.isEmpty(title)){
			Toast.makeText(context, "分享标题为空", Toast.LENGTH_LONG).show();
			return;
		}
		if(TextUtils.isEmpty(link)){
			Toast.makeText(context, "分享链接为空", Toast.LENGTH_LONG).show();
			return;
		} 
		if(TextUtils.isEmpty(imgUrl)){
			Toast.makeText(context, "分享图片路径为空", Toast.LENGTH_LONG).show();
			return;
		}
		if(TextUtils.isEmpty(desc)){
			Toast.makeText(context, "分享描述为空", Toast.LENGTH_LONG).show();
			return;
		}

		// Each request replaces the board's click callback, so the board shares the values from
		// the latest call; the chosen platform gets a web link with title, description and
		// thumbnail.
		mShareAction.setShareboardclickCallback(new ShareBoardlistener() {
			@Override
			public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
				UMWeb web = new UMWeb(link);
				web.setTitle(title);
				web.setDescription(desc);
				web.setThumb(new UMImage(context, imgUrl));
				new ShareAction((Activity) context).withMedia(web)
						.setPlatform(share_media)
						.setCallback(umShareListener)
						.share();
			}
		}).open();
	}

	/**
	 * 跳转到语音输入screen
	 */
	public void callIatAty(){
		if (Build.VERSION.SDK_INT >= 23) {
			String[] mPermissionList = new String[] {
					Manifest.permission.RECORD_AUDIO,
					Manifest.permission.WRITE_EXTERNAL_STORAGE,
			};

			// Only the first permission, RECORD_AUDIO, decides whether listening starts; both are
			// requested together with code 1.
			if ((checkSelfPermission(mPermissionList[0])) != PackageManager.PERMISSION_GRANTED) {
				//第 1 步: 检查是否有相应的权限
				requestPermissions(mPermissionList, 1);
			}
			if ((checkSelfPermission(mPermissionList[0])) == PackageManager.PERMISSION_GRANTED) {
				iatDemo.onStartListen(this.getApplicationContext());
			}
		}else{
			iatDemo.onStartListen(this.getApplicationContext());
		}

	}
	/**
	 * 跳转到地图定位screen
	 */
	public void callMapAty(){
		if (Build.VERSION.SDK_INT >= 23) {
			String[] mPermissionList = new String[] {
					Manifest.permission.ACCESS_COARSE_LOCATION,
					Manifest.permission.READ_PHONE_STATE,
			};

			// Location is requested with code 2, and the map opens either here or from
			// onRequestPermissionsResult.
			if ((checkSelfPermission(mPermissionList[0])) != PackageManager.PERMISSION_GRANTED) {
				//第 1 步: 检查是否有相应的权限
				requestPermissions(mPermissionList, 2);
			}
			if ((checkSelfPermission(mPermissionList[0])) == PackageManager.PERMISSION_GRANTED) {
				intent.setClass(getApplicationContext(), DemoMapActivity.class);
				startActivity(intent);
			}
		}
	}
	public void onRequestPermissionsResult(int requestCode,
	                                       String[] permissions, int[] grantResults){
		// Request codes 0, 1 and 2 come from callCaptureAty, callIatAty and callMapAty; in each
		// case only the first grant result is checked.
		switch (requestCode) {
			case 0:
				//第 3 步: 申请权限结果返回处理
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					startCaptureAty();
				} else {
					Toast.makeText(this, "没有打开相机的权限", Toast.LENGTH_SHORT).show();
				}
				break;
			case 1:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					iatDemo.onStartListen(this.getApplicationContext());
				} else {
					Toast.makeText(this, "没有打开录音的权限", Toast.LENGTH_SHORT).show();
				}
				break;
			case 2:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					intent.setClass(getApplicationContext(), DemoMapActivity.class);
					startActivity(intent);
				} else {
					Toast.makeText(this, "没有打开地图定位的权限", Toast.LENGTH_SHORT).show();
				}
				break;

			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}
	}
	/**
	 * 跳转到扫一扫screen
	 */
	public void startCaptureAty(){
		Intent intent = new Intent(MainAty.this, CaptureActivity.class);
		startActivityForResult(intent, RESULT_QRCODE);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		//处理扫描结果
		if (resultCode == RESULT_OK) {
			// The scanner returns the decoded text in the "codedContent" extra.
			String scanResult = data.getStringExtra("codedContent");
			onScanCodeResult(scanResult);
		}
	}
	private void onScanCodeResult(String result) {
		// A non-empty result is sent to the stored bridge callback; null or "" shows a toast
		// instead.
		if (result != null &&
				!("".equals(result))) {
			resultFunction.onCallBack(result);
		} else {
			Toast.makeText(getApplicationContext(), "注意：扫描结果 [ ] !", Toast.LENGTH_SHORT).show();
		}
	}

	//    友盟分享
	{
		// The instance initializer runs before onCreate, so the listener exists before any share
		// is started.
		umShareListener = new UMShareListener() {
			@Override
			public void onStart(SHARE_MEDIA share_media) {

			}

			@Override
			public void onResult(SHARE_MEDIA platform) {

				Toast.makeText(MainAty.this, "分享成功",Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onError(SHARE_MEDIA platform, Throwable t) {
				Toast.makeText(MainAty.this, platform + " 分享失败" + t.getMessage(),Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onCancel(SHARE_MEDIA platform) {
				Toast.makeText(MainAty.this, platform + " 分享取消",Toast.LENGTH_SHORT).show();
			}
		};
	}

	public void pay(View view) {
		// Starts a bank payment with empty parameters, which shows the dialog and then reports
		// code 2 to receivedMessage; the null callback is not used on that path.
		callCCBPay("",null);
	}
}
