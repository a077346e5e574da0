/*
 * Builds tracking URLs for app opens, page views, clicks, custom events and errors, and sends each
 * one on its own thread with HttpURLConnection. The public setters fill static state such as
 * channel, app version, ad ids, extra key/value pairs and SKU/order buffers, which getSysExtParams
 * and getOzprm fold into every later URL. countAppOpen has to run first: it calls initAppMonitor,
 * which reads or creates monitor_SZ.txt and sets OPEN_TIME, and the other count methods log and
 * send nothing while OPEN_TIME is 0. onResume/onPause keep a foreground count that detects returns
 * from the background. A JSON file keeps push data across runs, and an optional SQLite table
 * records sent URLs.
 */
package com.renrovel.apptrack;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.renrovel.exceptions.SZ_AppTrackException;
import com.renrovel.pushmsg.PushMessage;
import com.renrovel.pushmsg.PushMsgListener;
import com.renrovel.pushmsg.SZ_AppPushMsg;
import com.renrovel.util.Constant;
import com.renrovel.util.DigestEncode;
import com.renrovel.util.LogUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**埋点监测对外接口类
 */
public class SZ_AppTrack {
	/**
	 * The endpoint bases stay empty until the protected set_*_URL_ setters run; each request is
	 * one of these bases plus "?" and the '&'-joined fields.
	 */
	private static String _CLICK_URL_="";
	private static String _EVENT_URL_="";
	private static String _ERROR_URL_="";
	private static String _VIEW_URL_="";
	private static String _RECOMMEND_URL_="";//产品推荐
	/**
	 * Held around every open, create, insert and update of the logurl table in test.db by saveUrl,
	 * setRequestSuccessUrl and printStoredRequest.
	 */
	public static Object accessLogSqliteDBLock = new Object();//数据库锁
	/**
	 * Set by startAppPushMsg and never cleared here; it only decides whether ozsru changes and
	 * countAppOpen are forwarded to SZ_AppPushMsg.
	 */
	private static boolean PUSHMSG_STARTED = false;//启动推送服务标识
	/**
	 * While false, saveUrl and setRequestSuccessUrl return without opening the database;
	 * printStoredRequest ignores it.
	 */
	private static boolean STOREREQUEST = false;//是否将数据保存在本地
	/**
	 * Set after the first CREATE TABLE, so later database calls in the same process skip that
	 * statement.
	 */
	private static boolean LOGTABLECREATED = false;//日志数据库是否已创建
	/**
	 * countAppOpen sends only while this is true and clears it after building the URL; onResume
	 * sets it again only after a background stay longer than OPEN_INTERVAL_MSEC.
	 */
	private static boolean SEND_OPEN = true;//是否发送 Openapp 日志标识
	/**
	 * Cleared the first time onResume or onPause finds unpaired calls; after that both methods
	 * only empty activeActivityMap and log, for the rest of the process.
	 */
	private static boolean USE_BACKGROUND_COUNT = true;//检测Activity 生命周期是否成对出现，true为成对
	private static boolean AUTO_GEOGRAPHY_LOCATION_SWITCH = true;//是否自动获取 GT 坐标
	/**
	 * When true, countAppOpen registers SZActivityLifecycleCallbacks once and
	 * processCallerActivity records the calling activities.
	 */
	private static boolean AUTO_MONITOR_SWITCH = false;//是否自动监测，全局监测
	private static boolean ACTIVITY_LIFE_CYCLE_REGISTED = false;//注册 application 监听
	/**
	 * Sent as the first field of each manual click URL and raised after each sent click; countView
	 * resets it for views without AUTO_FLAG_STR, and clicks stop being sent once it exceeds
	 * MANUAL_MAX_CLICK_TIMES_PER_VIEW.
	 */
	private static int MANUAL_CLICKNUM = 1;             //用户手动埋点 Click 编号
	private static int AUTO_CLICKNUM = 1;               //自动埋点 Click 编号
	/**
	 * Written as logIdx by getSysExtParams and raised there, so every URL built gets the next
	 * number, starting at 1, whether or not its request later succeeds.
	 */
	private static int REQUEST_IDX = 1;				    //埋点编号，表示第几个发送的request, 如：5
	/**
	 * Raised by onResume and lowered by onPause; when it and activeActivityMap both reach zero,
	 * the app counts as in the background and BACK_TIME is stamped.
	 */
	private static int IN_FRONT = 0;				    //处于前台的 Activity 计数，用于判断 onResume 和 onPause 是否成对调用
	/**
	 * Before a new version is appended, the history is cut to its newest MAX_VERSION_NUM-1
	 * entries. Example: with 10 entries, entries 1..9 are kept and the new one makes 10 again.
	 */
	private static int MAX_VERSION_NUM = 10;			//ozverhis 字段保存的 app 版本数量
	/**
	 * Same trimming as the version history: with 2 or more entries only the newest one is kept
	 * before the new androidId is appended, so at most 2 remain.
	 */
	private static int MAX_ANDROIDID_NUM = 2; 		//ozcvhis 字段保存的 androidId 数量
	/**
	 * Filled by initDeviceInfo with "&cinfo=...&ozscr=..." during countAppOpen and used as the
	 * head of every getDeviceInfo string; it stays "-" until then.
	 */
	private static String DEVICE_INFO_WITH_ACTIVITY = "-";//设备信息参数，如：CPU 和分辨率
	/**
	 * Seconds (minus one) of the first recorded launch; written once to monitor_SZ.txt and read
	 * back on later launches.
	 */
	private static long ACTIVATE_TIME = 0;		        //激活时间
	/**
	 * Read from the third field of monitor_SZ.txt's first line before that field is replaced by
	 * the new OPEN_TIME, so it holds the previous launch; sent as ozlot.
	 */
	private static long LAST_OPEN_TIME = 0;			    //ozlot 字段，上一次打开 app 的时间
	/**
	 * Seconds minus one of the current open, set by initTimeUserId; the value 0 tells countView,
	 * countClick, countEvent and countError that initialisation has not run.
	 */
	public static long OPEN_TIME = 0;				    //打开 app 的时间
	/**
	 * Holds milliseconds only while initTimeUserId runs and ends there as seconds minus one; each
	 * count method overwrites it with current seconds inside the class lock.
	 */
	private static long NOW_TIME = 0;				        //现在的时间
	/**
	 * Milliseconds at which the last pause emptied the foreground; onResume resets it to 0, and 0
	 * means no background stay is pending.
	 */
	private static long BACK_TIME = 0;				//记录 app 进入后台的时间
	/**
	 * Once one activity class has been resumed more than this many times without matching pauses,
	 * onResume logs a warning but still counts the call.
	 */
	private static long MAX_RESUME_TIMES = 10;		//检测Activity 生命周期是否成对出现，Activity 最多可调用 resume 的次数
	private static long MANUAL_MAX_CLICK_TIMES_PER_VIEW = 100;//防刷机制限制的每个页面的手工点击次数
	private static long AUTO_MAX_CLICK_TIMES_PER_VIEW = 100;	//防刷机制限制的每个页面的自动点击次数
	/**
	 * Milliseconds; setOpenIntervalSecond overwrites it. A resume after a background stay strictly
	 * longer than this counts as a new open.
	 */
	private static long OPEN_INTERVAL_MSEC = 30 * 1000;//当进入前台与进入后台的时间间隔大于该值，就算为一次新的打开app
	/**
	 * Stored already encoded by setOzAppVer; "-" means unset, and then the version is left out of
	 * ozVerHistory.
	 */
	private static String ozav = "-";			//用户设置的 App 版本, 如：ozav=3.2.1
	/**
	 * Entries look like "version|startSec" or "version|startSec|endSec" and are joined by '&'; it
	 * is persisted as the second line of monitor_SZ.txt.
	 */
	private static String ozVerHistory = ""; 	//手机上运行过的 APP 版本号记录
	private static String ozch = "-";			  //渠道名称
	/**
	 * Encoded ANDROID_ID, and below its MD5; both stay "-" when the platform returns null or
	 * empty.
	 */
	private static String androidIdSetByUser = "-";
	private static String androidIdMD5SetByUser = "-";
	/**
	 * Same "md5|sec" entry format as ozVerHistory, stored as the third line of monitor_SZ.txt.
	 */
	private static String androidIdHistory = "";//运行过的 androidId MD5值记录
	/**
	 * Appended raw, after a single "&", at the end of every getSysExtParams block, so the default
	 * adds "&-".
	 */
	private static String ozsyspara = "-";		//额外的一些自定义 URL 参数，如：xa=7&mk=9
	/**
	 * Last topic passed to countView or countClick; countError sends it as the page field because
	 * an error has no topic of its own.
	 */
	private static String prePageTopic = "-";	// 上一个页面的 topic
	/**
	 * Any orderinfo containing this marker is counted against the auto click counter and limit
	 * instead of the manual ones.
	 */
	public static String AUTO_FLAG_STR = "OZMONAUTO";//用户没有手动埋点的情况下，请求 URL 会加上这串字符串。
	private static Object jsonFileLock = new Object();//Json文件读写锁
	private static String jsonInfoFileName = "SZJsonInfo.json";//Json文件名称
	/**
	 * Both counters and buffers are reset by clearSkuInfo/clearOrderInfo, which countView and
	 * countEvent call after each send attempt.
	 */
	private static int skuIndex = 1;		//sku 编号，从1开始，每调用一次 setSku 加1，setOrder 后重置为1，之前的 sku 信息被清空
	private static int orderIndex = 1;		//订单编号，从1开始，每调用一次 setOrder 加1
	private static StringBuffer skuList=new StringBuffer("");	//已设置的 sku 信息集合。如：&sp_sku1=...&sp_sku2=...
	private static StringBuffer orderList=new StringBuffer("");  //已设置的order信息集合。如：&sp_order1=...
	private static Random random = new Random();
	/**
	 * Keyed by the full class name from getName, while the topic and title maps use getSimpleName.
	 */
	private static HashMap<String,Integer> activeActivityMap = new HashMap<String, Integer>();	//已运行的 activity 集合(包含该 activity运行的 resume 次数)
	/**
	 * setOzSysParamKV stores keys and values already encoded; getSysExtParams appends them as-is
	 * on every request, so a value stays until removed or replaced.
	 */
	private static ConcurrentHashMap<String,String> sysParaMap = new ConcurrentHashMap<String, String>(); //setOzSysParamKV 设置的额外参数缓存，这些参数会附在 URL 参数中一起发送
	/**
	 * getOzprm appends every entry and then clears the map, so each entry travels with exactly one
	 * URL.
	 */
	private static HashMap<String,String> ozprmParaMap = new HashMap<String, String>();	//ozprm 额外参数缓存，在提交 URL 时，这些参数会放在 URL 的 ozprm 里
	/**
	 * Filled by processCallerActivity with the simple names of activities that called a count
	 * method while auto monitoring was on.
	 */
	public static HashSet<String> ozManualActivitySet = new HashSet<String>();//包含手动监测的页面
	public static HashMap<String,String> activityTopicMap = new HashMap<String, String>();//不使用注解方式标注的 Activity topic 集合。
	public static HashMap<String,String> activityTitleMap = new HashMap<String, String>();//不使用注解方式标注的 Activity title 集合。


	/**
	 * 是否LogCat打印程序调试信息
	 */
	public static void setShowLog(boolean booleanValue){
		Constant.setShowLog(booleanValue);
		LogUtil.log("i", "setShowLog\t\t" + booleanValue);
	}


    /**启动推送服务
     *@param activity
     */
	public static void startAppPushMsg(Activity activity){
		// Only raises the flag; SZ_AppPushMsg.startAppPushMsg runs later from countAppOpen, so
		// this has to be called before countAppOpen to take effect in the same open.
		PUSHMSG_STARTED = true;
	}
	/**设置推送消息监听器
	 */
	public static void setPushMsgListener(PushMsgListener listener){
		SZ_AppPushMsg.setPushMsgListener(listener);
	}
	/**设置推送消息点击通知监听
	 *
	 */
	public static void setNotificationClickListener(PushMsgListener listener){
		SZ_AppPushMsg.setNotificationClickListener(listener);
	}



	/**推送消息数据统计方法
	 */
	public static void countAppPush(PushMessage pushMsg){
		// Each value goes to sysParaMap for URLs in this run and to the JSON file, so
		// initStoreJsonProperties restores it on the next launch; the empty pushProdInfo of a
		// non-product push removes that key from the file.
		String proList = "";
		if (pushMsg.isProdRecommend) {
			SZ_AppTrack.setOzSysParamKV("ozpushpid", pushMsg.pushInfo);
			proList = pushMsg.pushInfo;
		}else {
			SZ_AppTrack.sysParaMap.remove("ozpushpid");
		}
		SZ_AppTrack.setOzSysParamKV("ozpushid", pushMsg.id+"");
		SZ_AppTrack.saveJsonKeyValuePair("pushTaskId", pushMsg.id+"");
		// One seconds value is used for both the map and the file, so the two stay equal.
		long nowTimesec = System.currentTimeMillis()/1000;
		SZ_AppTrack.setOzSysParamKV("ozpushtime", nowTimesec+"");
		SZ_AppTrack.saveJsonKeyValuePair("pushTime", nowTimesec+"");
		SZ_AppTrack.saveJsonKeyValuePair("pushProdInfo", proList);
		// The push itself is reported as a click whose page topic is "OZPushTask_" plus the id,
		// e.g. id 42 gives "OZPushTask_42", with click description "PushClick".
		SZ_AppTrack.countClick("OZPushTask_"+pushMsg.id,"-","-","PushClick", "-");
	}

	/**记录请求总开关
	 * 将请求的数据保存到数据库中
	 * @param enable
	 */
	public static void setStoreRequest(boolean enable){
		STOREREQUEST = enable;
		LogUtil.log("i", "setStoreRequest\t\t" + enable);
	}


	/**禁止获取地理位置信息
	 *
	 */
	public static void disableAutoLocation() {
		// After this, getGeodeticLocation returns "-" without asking LocationManager.
		AUTO_GEOGRAPHY_LOCATION_SWITCH = false;
		LogUtil.log("w", "disableAutoGetLocation");
	}

	/**启用监测方法
	 *
	 */
	public static void enableAutoMonitor() {
		// Has to be set before countAppOpen, which is where the lifecycle callbacks are
		// registered.
		AUTO_MONITOR_SWITCH = true;
		LogUtil.log("w", "enableAutoMonitor");
	}


	/**标识 Activity 的 topic (不使用注解的方式)
	 * 以Activity 的 SimpleName 为 key
	 */
	public static void setActivityTopic(Activity activity, String topic) {
		// Ignored unless both arguments are non-null and the topic is non-empty; all instances of
		// one class share a single entry, and a later call replaces the earlier topic.
		if (null != activity && null != topic && topic.length() > 0) {
			LogUtil.log("i", "setActivityTopic\t\t" + activity.getClass().getSimpleName() + "\t\t" + topic);
			activityTopicMap.put(activity.getClass().getSimpleName(), topic);
		}
	}

	/**标识 Activity 的 title (不使用注解的方式) 以Activity 的 SimpleName 为 key
	 */
	public static void setActivityTitle(Activity activity, String title) {
		if (null != activity && null != title && title.length() > 0) {
			LogUtil.log("i", "setActivityTitle\t\t" + activity.getClass().getSimpleName() + "\t\t" + title);
			activityTitleMap.put(activity.getClass().getSimpleName(), title);
		}
	}



	/**设置 App 打开时带的 url
	 * 从中读取广告相关的参数，随之后的请求发送出去
	 * @param urlStr
	 */
	public static void setOpenUrl(String urlStr){
		// Removes the four ad keys first, so a URL without ad parameters leaves none from an
		// earlier open.
		LogUtil.log("i", "setOpenUrl\t\t" + urlStr);
		SZ_AppTrack.sysParaMap.remove("ozaid");
		SZ_AppTrack.sysParaMap.remove("ozat");
		SZ_AppTrack.sysParaMap.remove("ozsuid");
		SZ_AppTrack.sysParaMap.remove("ozadtype");
		String ozaid = SZ_AppTrack.getParameter(urlStr, "ozaid");
		String ozsuid = SZ_AppTrack.getParameter(urlStr, "ozsuid");
		// Cases: an ozsuid longer than one character gives type 1 and also sets ozaid ("-" if
		// absent); otherwise any ozaid gives type 2; otherwise nothing is set. Example:
		// "?ozaid=7&ozsuid=ab" gives type 1, ozsuid "ab", ozaid "7".
		if (null != ozsuid && ozsuid.length() > 1) {//参数包含有 ozsuid 时 ozadtype 设为 1
			SZ_AppTrack.setOzSysParamKV("ozadtype","1");
			SZ_AppTrack.setOzSysParamKV("ozsuid",ozsuid);
			SZ_AppTrack.setOzaid(ozaid);
		}else if (null != ozaid) {//参数包含 ozaid 且不包含有 ozsuid 时 ozadtype 设为 2
			SZ_AppTrack.setOzaid(ozaid);
			SZ_AppTrack.setOzSysParamKV("ozadtype","2");
		}
	}


	/**设置用户自定义的App 版本，每次启动 App 都需调用，否则无法统计程序更改的版本号以及不同版本的使用数量
	 * @param ozappver
	 */
	public static void setOzAppVer(String ozappver){
		LogUtil.log("i", "setOzAppVer\t\t" + ozappver);
		// An empty string keeps the previous value. initTimeUserId reads ozav, so it has to be set
		// before countAppOpen to enter the version history of this launch.
		if(!"".equals(ozappver)){
			SZ_AppTrack.ozav = DigestEncode.encodeStr(ozappver);
		}
	}


	/**自定义的渠道.通常的埋点都应该设置此值，否则无法统计不同渠道的APP 转化情况
	 * @param ozchannel
	 */
	public static void setOzChannel(String ozchannel){
		LogUtil.log("i", "setOzChannel\t\t" + ozchannel);
		if(null != ozchannel && !"".equals(ozchannel)){
			SZ_AppTrack.ozch = DigestEncode.encodeStr(ozchannel);
		}
	}

	/**设置APP打开来源
	 */
	public static void setOzSource(String ozsource){
		LogUtil.log("i", "setOzSource\t\t" + ozsource);
		if(null != ozsource && !"".equals(ozsource)){
			// The source is encoded here and encoded again by setOzSysParamKV when the pair is
			// stored.
			SZ_AppTrack.setOzSysParamKV("ozopensrc", DigestEncode.encodeStr(ozsource));
		}
	}



	/**设置广告的 aid 参数，同时记录设置的时间
	 * @param ozaid
	 */
	public static void setOzaid(String ozaid){
		LogUtil.log("i", "setOzaid\t\t" + ozaid);
		// A null or empty aid is stored as "-"; ozat records in seconds when the aid was set.
		SZ_AppTrack.setOzSysParamKV("ozaid", DigestEncode.encodeStr((null == ozaid || ozaid.length() == 0) ? "-" : ozaid));
		SZ_AppTrack.setOzSysParamKV("ozat", "" + System.currentTimeMillis()/1000);
	}

    /**保存用户登录信息
	 * 只需在登录后调用一次，该值会保存下来，一直带在埋点url 中
	 */
	public static void setOzsru(String ozsru){
		// Surrounding whitespace is trimmed and blank input is ignored, so clearOzsru is the only
		// way to drop a stored login.
		if (null != ozsru && ozsru.trim().length() > 0) {
			setOzSysParamKV("ozsru", ozsru.trim());
		}
	}

	/**当用户注销的时候，调用此方法
	 */
	public static void clearOzsru(){
		// Clears the login in all three places it lives: the in-memory map, the JSON file (a null
		// value removes the key) and the push server when push is on.
		sysParaMap.remove("ozsru");
		//清除 Json 文件中 ozSru 的值
		saveJsonKeyValuePair("ozsru", null);

		if (PUSHMSG_STARTED) {
			SZ_AppPushMsg.clearOzsruToPushServer();
		}
	}
	/**保存额外的日志参数，会附在之后发送的日志 URL 中
	 * @param key
	 * @param value
	 *
	 */
	public static void setOzSysParamKV(String key,String value){
		LogUtil.log("i", "setOzSysParamKV\t\t" + key + "\t\t" + value);
		// Pairs with an empty key or value are ignored, so a value cannot be cleared through this
		// method; a repeated key replaces its earlier value.
		if(null != key && !"".equals(key) && null != value && !"".equals(value)){
			// A login (ozsru) is also persisted to the JSON file and forwarded to the push server
			// before it is stored in the map.
			if (key.equals("ozsru")) {
				saveJsonKeyValuePair(key, value);

				if (PUSHMSG_STARTED) {
					SZ_AppPushMsg.sendOzsruToPushServer(value);
				}
			}
			String encodedKey = DigestEncode.encodeStr(key);
			String encodedValue = DigestEncode.encodeStr(value);
			SZ_AppTrack.sysParaMap.put(encodedKey, encodedValue);
		}
	}

	/**设置额外的自定义 URL 参数串，会附在之后发送的日志 URL 中
	 * @param ozsyspara
	 */
	public static void setOzSysPara(String ozsyspara){
		LogUtil.log("i", "setOzSysPara\t\t" + ozsyspara);
		// Replaces the whole custom parameter string; an empty string keeps the previous one.
		if(!"".equals(ozsyspara)){
			SZ_AppTrack.ozsyspara = ozsyspara;
		}
	}


	/**保存商品信息为临时数据，在生成订单时将存一起
	 * @param skuinfo
	 */
	public static void setSku(Map<String,String> skuinfo){
		// Each entry becomes "&key=encoded(value)" in map iteration order; the block is encoded
		// again as one value. Example: {id:"A1"} with skuIndex 1 appends "&sp_sku1=" +
		// encodeStr("&id=A1").
		StringBuffer sb=new StringBuffer("");
		for(Map.Entry<String, String> info:skuinfo.entrySet()){
			sb.append("&");
			sb.append(info.getKey());
			sb.append("=");
			sb.append(DigestEncode.encodeStr(info.getValue()));
		}
		skuList.append("&sp_sku").append(skuIndex).append("=").append(DigestEncode.encodeStr(sb.toString()));
		LogUtil.log("i", "setSku\t\t" + skuList);
		skuIndex++;
	}

    /**生成订单信息，调用前先调用 setSku 方法
     * @param orderinfo
     */
	public static void setOrder(Map<String,String> orderinfo){

		// The order fields plus "&skulist=" and the encoded SKU buffer are encoded into one
		// "&sp_orderN=" value. The SKU buffer and skuIndex are then reset, so the next order
		// starts its SKUs at 1 while orderList waits for the next countView or countEvent.
		StringBuffer sb=new StringBuffer("");
		for(Map.Entry<String, String> info:orderinfo.entrySet()){
			sb.append("&");
			sb.append(info.getKey());
			sb.append("=");
			sb.append(DigestEncode.encodeStr(info.getValue()));
		}
		sb.append("&skulist=").append(DigestEncode.encodeStr(skuList.toString()));
		orderList.append("&sp_order").append(orderIndex).append("=").append(DigestEncode.encodeStr(sb.toString()));
		orderIndex ++;
		LogUtil.log("i", "setOrder\t\t" + orderList);
		clearSkuInfo();
	}


	/**Webview页面内埋点调用设置
	 * @param webView
	 */
	public static void initWebView(WebView webView){
		LogUtil.log("i", "initWebView\t\t" + webView);
		// Page scripts reach these methods through the JavaScript name "oa_AppTrack"; each one
		// prefixes the page's own timestamp as "oawt=" to the order info.
		webView.addJavascriptInterface(new Object() {
			@JavascriptInterface
			public void countView(String topic, String pageTitle, String orderinfo, String nowTime) {
				// Example: orderinfo "a=1" and nowTime "123" give "oawt=123&a=1"; an orderinfo
				// that already starts with '&' gets no extra separator.
				SZ_AppTrack.countView(topic, pageTitle, "oawt=" + nowTime + (orderinfo.startsWith("&")? "":"&") + orderinfo);
			}

			@JavascriptInterface
			public void countClick(String topic, String pageTitle, String clickDesc, String orderinfo, String clickAttr_clickTime) {
				// Click time and attribute data come in one string split on "@^_^@": "123@^_^@k=v"
				// gives time "123" and data "k=v". Without the separator the data is empty, and
				// segments after the second are ignored.
				String[] param = clickAttr_clickTime.split("@\\^_\\^@");
				String nowTime = param[0];
				String clickAttr_data = "";
				if (param.length > 1) {
					clickAttr_data = param[1];
				}
				SZ_AppTrack.countClick(topic, pageTitle, "oawt=" + nowTime + (orderinfo.startsWith("&")? "":"&") + orderinfo, clickDesc, clickAttr_data);
			}

			@JavascriptInterface
			public void countEvent(String eventName, String ozprmValue) {
				// The script's eventName becomes the page topic of countEvent, and ozprmValue
				// becomes its parameter string.
				SZ_AppTrack.countEvent(eventName, ozprmValue);
			}

		}, "oa_AppTrack");
	}



    /**从服务器获取推荐产品信息
     * handler 为空时在当前线程获取，否则在新线程中获取，获取完成后通过 handler 通知
     * @param recoResult 保存请求参数和推荐结果
     */
	public static void initRecoProducts(final RecoResult recoResult, final Handler handler){
		LogUtil.log("i", "initRecoProducts\t\t" + recoResult + "\t\t" + handler);
		// A null recoResult is only logged here; getRecoProductsFromServer then reads its fields
		// inside its try block, whose catch logs the failure and still notifies any handler.
		if (null == recoResult) {
			LogUtil.log("e", "Param recoResult can not be null");
		}
		// Without a handler the request runs on the caller's thread and the results are in
		// recoResult when this returns; with one it runs on a new thread and the handler receives
		// an empty Message when done.
		if (null == handler) {
			getRecoProductsFromServer(handler, recoResult);
		}else {
			new Thread(){
				public void run(){
					super.run();

					getRecoProductsFromServer(handler, recoResult);
				};
			}.start();
		}

	}



	/**设置打开关闭的间隔时间，当间隔时间大于该时间后，算作一次新的打开app；默认30秒
	 * @param second
	 */
	public static void setOpenIntervalSecond(long second){
		LogUtil.log("i", "setOpenIntervalSecond\t\t" + second);
		// Seconds become milliseconds, e.g. 60 gives 60000; zero or a negative value makes almost
		// any background stay count as a new open.
		OPEN_INTERVAL_MSEC = second * 1000;
	}

	/**在每个页面的onResume()方法中添加onResume(Activity)
	 * 维护前后台状态，从后台回到前台的间隔超过 OPEN_INTERVAL_MSEC 时重新记录一次打开，
	 * 并检查 onResume 和 onPause 是否成对调用。
	 * @param activity
	 */
	public static void onResume(Activity activity){
		LogUtil.log("i", "onResume\t\t" + activity);
		if (USE_BACKGROUND_COUNT) {//如果“检测监控 activity 生命周期”状态是可用的，则启用下边的代码
			// Trace: the first resume of A finds IN_FRONT 0, an empty map and BACK_TIME 0, so no
			// open is sent and A is stored with count 1. After A pauses and the app resumes 40 s
			// later with the 30 s default, countAppOpen is called.
			String className = activity.getClass().getName();
			Integer runactivitycount =  activeActivityMap.get(className);
			if (runactivitycount != null && runactivitycount > MAX_RESUME_TIMES) {
				LogUtil.log("w", "You may not use onResume and onPause in pairs at " + className);
			}
			// Nothing in the foreground while the map still holds activities means the counts
			// disagree; one error is reported and checking stops for the process.
			if (0 == IN_FRONT && activeActivityMap.size() > 0) {//扔一次异常提示一次
				SZ_AppTrackException exception = new SZ_AppTrackException("You don't use onResume and onPause in pairs!");
				SZ_AppTrack.countError(Thread.currentThread(), exception);
				SZ_AppTrack.USE_BACKGROUND_COUNT = false;
				return;
			}
			// A new open needs all three: nothing counted in the foreground, a stamped BACK_TIME
			// and a gap over OPEN_INTERVAL_MSEC; SEND_OPEN is raised first because countAppOpen
			// returns early without it.
			if (0 == IN_FRONT && activeActivityMap.size() == 0 && BACK_TIME > 0 && (System.currentTimeMillis() - BACK_TIME) > OPEN_INTERVAL_MSEC) {
				SEND_OPEN = true;
				countAppOpen(activity);
			}
			if (runactivitycount == null) {
				activeActivityMap.put(className, 1);
			}else {
				activeActivityMap.put(className, runactivitycount + 1);
			}
			IN_FRONT ++;
			// Clearing BACK_TIME means a resume that follows another resume can never count as a
			// new open.
			BACK_TIME = 0;
			LogUtil.log("i", "onResume : " + activity.getClass().getName());
		}else {
			// Once checking is off, every call only empties the map.
			activeActivityMap.clear();
			LogUtil.log("e", "You don't use onResume and onPause in pairs!");
		}
	}
	/**在每个页面的onPause()方法中添加onPause(Activity)
	 * @param activity
	 */
	public static void onPause(Activity activity){
		LogUtil.log("i", "onPause\t\t" + activity);
		if (USE_BACKGROUND_COUNT) {//如果“检测监控 activity 生命周期”状态是可用的，则启用下边的代码
			String keyName = activity.getClass().getName();
			Integer runActivityCount =  activeActivityMap.get(keyName);
			// A pause needs a stored resume count for the same class; a count above 1 is lowered,
			// a count of 1 removes the class.
			if (runActivityCount != null && runActivityCount > 0) {//防止非法调用一次 onpause
				if (runActivityCount > 1) {
					activeActivityMap.put(keyName, runActivityCount -1);
				}else {
					activeActivityMap.remove(keyName);
				}
				IN_FRONT --;
				// BACK_TIME is stamped only when the last counted activity leaves, so moving
				// between two of the app's activities does not start a background period.
				if (activeActivityMap.size() == 0 && IN_FRONT == 0) {
					BACK_TIME = System.currentTimeMillis();
				}
				LogUtil.log("i", "onPause : " + keyName);
			}else {//非法调用直接返回
				// A pause without a matching resume reports an error and turns checking off for
				// the rest of the process.
				SZ_AppTrackException exception = new SZ_AppTrackException("You don't use onResume and onPause in pairs at " + keyName);
				SZ_AppTrack.countError(Thread.currentThread(), exception);
				SZ_AppTrack.USE_BACKGROUND_COUNT = false;
				return;
			}
		}else {
			activeActivityMap.clear();
			LogUtil.log("e", "You don't use onResume and onPause in pairs!");
		}
	}


	/**记录一次APP打开行为
	 * @param activity
	 */
	public static void countAppOpen(Activity activity){
		LogUtil.log("i", "countAppOpen\t\t" + activity);
		try {
			// The null check throws only to reach the catch below, which logs; nothing escapes to
			// the caller.
			if (SEND_OPEN) {//当前是否可以发送 open 请求
				if (null == activity) {
					LogUtil.log("e", "Please init SZ_AppTrack with the param \"Activity\"");
					throw new RuntimeException();
				}
				String url = null;
				// initAppMonitor and URL building run under the class lock that the other count
				// methods also take, so their NOW_TIME and counters do not interleave.
				synchronized (SZ_AppTrack.class) {//同步方法
					initAppMonitor(activity);//初始化参数
					// The fields carry no names, so position identifies them; view, event and
					// error URLs share the same first eight positions, and an open is a view with
					// topic "-" and empty order info.
					StringBuffer sbInfo = new StringBuffer(_VIEW_URL_+ "?").append(Constant.getDeviceId())
							.append("&" + NOW_TIME)
							.append("&"+getLastVisitTime(NOW_TIME))
							.append("&"+OPEN_TIME)
							.append("&"+ACTIVATE_TIME)
							.append("&"+getNotNullEncodedStr("-"))
							.append("&"+getDeviceInfo())
							.append("&"+getSysExtParams(null))
							.append("&"+getOzprm("", ""));
					url = sbInfo.toString();

					// Cleared inside the lock after the URL is built, so later calls send nothing
					// until onResume raises the flag again.
					SEND_OPEN = false;
				}
				// The request is queued after the lock is released; requestURL returns at once
				// because the network work happens on a new thread.
				requestURL(url);
				//启动 SDK 内部的自动采集功能，所有的 Activity 配合 topic 和 标题会被自动监测
				if (AUTO_MONITOR_SWITCH) {
					// Registered at most once per process, even though countAppOpen can run again
					// after each background stay.
					if (!ACTIVITY_LIFE_CYCLE_REGISTED) {//注册应用程序的 activity 生命周期监听器
						activity.getApplication().registerActivityLifecycleCallbacks(new SZActivityLifecycleCallbacks());
						ACTIVITY_LIFE_CYCLE_REGISTED = true;
					}
				}
				if (PUSHMSG_STARTED) {//启动app 推送服务
					SZ_AppPushMsg.startAppPushMsg(activity);
				}

			}
		}catch (Exception e) {
			LogUtil.log("e", e.getMessage());
			StackTraceElement[] steArray = e.getStackTrace();
			for (int i = 0; i < steArray.length; i++) {
				LogUtil.log("e", "	at " + steArray[i].toString() + "\r\n");
			}
		}
	}

	/**记录浏览页面
	 * @param currentTopic 当前页的topic
	 * @param topicList 页面标题
	 * @param orderinfo 附加的订单等参数
	 */
	public static void countView(String currentTopic, String topicList, String orderinfo){
		// An empty topic falls back to the simple name of the first Activity class found on the
		// current stack, or "-".
		processCallerActivity();
		if (null == currentTopic || currentTopic.equals("")) {
			currentTopic = getCallerActivityName();
		}
		LogUtil.log("i", "countView\t\t" + currentTopic + "\t\t" + topicList + "\t\t" + orderinfo);

		try {
			if (OPEN_TIME == 0) {
				LogUtil.log("e", "Please init SZ_AppTrack with the method \"countAppOpen\"");
				throw new RuntimeException();
			}
			String url = null;
			StringBuffer sbInfo = null;
			synchronized (SZ_AppTrack.class) {
				NOW_TIME = System.currentTimeMillis()/1000; //获取当前时间戳
                String orderList_new = null;
                // The caller's order info is put in front of any pending orders built by setOrder,
                // so both travel in the ozprm field of this view.
                if(null != orderinfo && !orderinfo.equals("")){
                    orderList_new = orderinfo + "&" + SZ_AppTrack.orderList.toString();
                }else{
                    orderList_new = SZ_AppTrack.orderList.toString();
                }
				sbInfo = new StringBuffer(_VIEW_URL_ + "?").append(Constant.getDeviceId())
						.append("&" + NOW_TIME)
						.append("&"+getLastVisitTime(NOW_TIME))
						.append("&"+OPEN_TIME)
						.append("&"+ACTIVATE_TIME)
						.append("&"+getNotNullEncodedStr(currentTopic))
						.append("&"+getDeviceInfo())
						.append("&"+getSysExtParams(null))
						.append("&"+getOzprm(orderList_new, topicList));
				url = sbInfo.toString();
				prePageTopic = currentTopic;//每次切换页面将该值赋为 pageTopic
				// A view whose order info carries AUTO_FLAG_STR resets only the auto click
				// counter; any other view resets only the manual one.
				if (orderList_new.contains(AUTO_FLAG_STR)) {
					AUTO_CLICKNUM = 1;//重置自动点击次数
				}else {
					MANUAL_CLICKNUM = 1;//重置手动点击次数
				}
			}
			requestURL(url);
		}catch (Exception e) {
			LogUtil.log("e", e.getMessage());
			StackTraceElement[] steArray = e.getStackTrace();
			for (int i = 0; i < steArray.length; i++) {
				LogUtil.log("e", "	at " + steArray[i].toString() + "\r\n");
			}
		}
		// Runs even when sending failed or OPEN_TIME was 0, so pending SKUs and orders are dropped
		// either way.
		clearOrderInfo();
	}


	/**记录页面上的点击
	 * @param pageTopic
	 * @param targetTopic
	 * @param orderinfo
	 * @param clickDesc
	 * @param clickAttr_data
	 */
	public static void countClick(String pageTopic, String targetTopic, String orderinfo, String clickDesc, String clickAttr_data){
		processCallerActivity();
		if (null == pageTopic || pageTopic.equals("")) {
			pageTopic = getCallerActivityName();
		}
		LogUtil.log("i", "countClick\t\t" + pageTopic + "\t\t" + targetTopic + "\t\t" + clickDesc + "\t\t" + orderinfo);
		// A null orderinfo becomes "" so the contains checks below work on null input.
		if (null == orderinfo) {
			orderinfo = "";
		}
		boolean sendOrNot = true;

			try {
				int clickNum = -1;
				// The click number is read before the limit check; an over-limit click sends
				// nothing and leaves the counter unchanged, so later clicks stay blocked until
				// countView resets it. Example: with the default 100, clicks 1..100 are sent and
				// the 101st is not.
				if (orderinfo.contains(AUTO_FLAG_STR)) {//每个页面自动点击的次数
					clickNum = AUTO_CLICKNUM;
					if (clickNum > AUTO_MAX_CLICK_TIMES_PER_VIEW) {sendOrNot = false;}
				}else {
					clickNum = MANUAL_CLICKNUM;
					if (clickNum > MANUAL_MAX_CLICK_TIMES_PER_VIEW) {sendOrNot = false;}
				}
				if (sendOrNot) {//不超出次数，则继续发送请求
					if (OPEN_TIME == 0) {
						LogUtil.log("e", "Please init SZ_AppTrack with the method \"countAppOpen\"");
						throw new RuntimeException();
					}
					String url = null;

					StringBuffer sbInfo = null;
					synchronized (SZ_AppTrack.class) {
						NOW_TIME = System.currentTimeMillis()/1000;
						sbInfo = new StringBuffer(_CLICK_URL_ + "?").append(clickNum)
								.append("&" + Constant.getDeviceId())
								.append("&" + NOW_TIME)
								.append("&"+getLastVisitTime(NOW_TIME))
								.append("&"+OPEN_TIME)
								.append("&"+ACTIVATE_TIME)
								.append("&"+getNotNullEncodedStr(pageTopic))
								.append("&"+getClkObjDesc(clickDesc))
								.append("&"+getDeviceInfo())
								.append("&"+getSysExtParams(clickAttr_data))
								.append("&"+getOzprm(orderinfo, targetTopic));
						url = sbInfo.toString();
						prePageTopic = pageTopic;//每次切换页面将该值赋为 pageTopic
						// The counter is raised inside the lock after the URL is built, so
						// consecutive clicks get consecutive numbers. countClick leaves pending
						// SKU and order data untouched.
						if (orderinfo.contains(AUTO_FLAG_STR)) {
							AUTO_CLICKNUM ++;//自动点击的编号增加
						}else {
							MANUAL_CLICKNUM ++;
						}
					}
					requestURL(url);
				}
			}catch (Exception e) {
				LogUtil.log("e", e.getMessage());
				StackTraceElement[] steArray = e.getStackTrace();
				for (int i = 0; i < steArray.length; i++) {
					LogUtil.log("e", "	at " + steArray[i].toString() + "\r\n");
				}
			}

	}


	/**记录任意自定义事件，可以是任意的 key1=value1&key2=value2等形式的参数
	 * @param pageTopic
	 * @param eventParam
	 */
	public static void countEvent(String pageTopic, Map<String,String> eventParam){
		// Map keys are used as-is and values are encoded; pairs with an empty key or value are
		// skipped by getUrlParamFromMap.
		countEvent(pageTopic, getUrlParamFromMap(eventParam));
	}

	/**
	 * Unlike countView, the event parameters and pending orders form one encoded field, with no
	 * ozprm wrapper and no oatitle; the pending order data is cleared afterwards.
	 */
	public static void countEvent(String pageTopic, String eventParamStr){
		processCallerActivity();
		if (null == pageTopic || pageTopic.equals("")) {
			pageTopic = getCallerActivityName();
		}
		LogUtil.log("i", "countEvent\t\t" + pageTopic + "\t\t" + eventParamStr);

		try {
			if (OPEN_TIME == 0) {
				LogUtil.log("e", "Please init SZ_AppTrack with the method \"countAppOpen\"");
				throw new RuntimeException();
			}
			String url = null;
			StringBuffer sbInfo = null;
			synchronized (SZ_AppTrack.class) {
				NOW_TIME = System.currentTimeMillis()/1000; //获取当前时间戳

				String orderText = "";
				if (null != eventParamStr && !eventParamStr.equals("")) {
					orderText = eventParamStr + "&" + SZ_AppTrack.orderList.toString();
				}else {
					orderText = SZ_AppTrack.orderList.toString();
				}

				sbInfo = new StringBuffer(_EVENT_URL_ + "?").append(Constant.getDeviceId())
						.append("&" + NOW_TIME)
						.append("&"+getLastVisitTime(NOW_TIME))
						.append("&"+OPEN_TIME)
						.append("&"+ACTIVATE_TIME)
						.append("&"+getNotNullEncodedStr(pageTopic))
						.append("&"+getDeviceInfo())
						.append("&"+getSysExtParams(null))
						.append("&"+getNotNullEncodedStr(orderText));
				url = sbInfo.toString();
			}
			requestURL(url);
		}catch (Exception e) {
			LogUtil.log("e", e.getMessage());
			StackTraceElement[] steArray = e.getStackTrace();
			for (int i = 0; i < steArray.length; i++) {
				LogUtil.log("e", "	at " + steArray[i].toString() + "\r\n");
			}
		}
		clearOrderInfo();
	}


	/**
	 * Sends thread and throwable details as an error URL that uses prePageTopic as its page;
	 * onResume and onPause call this when lifecycle calls are unpaired. The stack trace is also
	 * printed before OPEN_TIME is checked, so it appears even when nothing is sent.
	 */
	public static void countError(Thread thread, Throwable e){
		LogUtil.log("i", "countError\t\t" + thread + "\t\t" + e);
		e.printStackTrace();
		try {
			if (OPEN_TIME == 0) {
				LogUtil.log("e", "Please init SZ_AppTrack with the method \"countAppOpen\"");
				throw new RuntimeException();
			}
			String url = null;
			StringBuffer sbInfo = null;
			synchronized (SZ_AppTrack.class) {
				NOW_TIME = System.currentTimeMillis()/1000; //获取当前时间戳
				sbInfo = new StringBuffer(_ERROR_URL_ + "?").append(Constant.getDeviceId())
						.append("&" + NOW_TIME)
						.append("&"+getLastVisitTime(NOW_TIME))
						.append("&"+OPEN_TIME)
						.append("&"+ACTIVATE_TIME)
						.append("&"+getNotNullEncodedStr(prePageTopic))
						.append("&"+getDeviceInfo())
						.append("&"+getSysExtParams(null))
						.append("&"+getErrorMessage(thread, e));
				url = sbInfo.toString();
			}
			requestURL(url);
		}catch (Exception ex) {
			LogUtil.log("e", ex.getMessage());
			StackTraceElement[] steArray = ex.getStackTrace();
			for (int i = 0; i < steArray.length; i++) {
				LogUtil.log("e", "	at " + steArray[i].toString() + "\r\n");
			}
		}
	}


	/**设置页面 URL 地址
	 * (供初始化调用)
	 * 将 url 地址中的"+"替换成"%2B"
	 * @param str
	 */
	protected static void set_VIEW_URL_(String str){
		// Literal '+' becomes "%2B" because requestURL later turns every '+' into "%20"; "a+b" is
		// stored as "a%2Bb" and so stays a plus sign.
		_VIEW_URL_ = str.replaceAll("\\+", "%2B");
	}

	/**设置点击 URL 地址
	 * @param str
	 */
	protected static void set_CLICK_URL_(String str){
		_CLICK_URL_ = str.replaceAll("\\+", "%2B");
	}

	/**设置事件 URL 地址
	 * @param str
	 */
	protected static void set_EVENT_URL_(String str){
		_EVENT_URL_ = str.replaceAll("\\+", "%2B");
	}

	/**设置错误 URL 地址
	 * @param str
	 */
	protected static void set_ERROR_URL_(String str){
		_ERROR_URL_ = str.replaceAll("\\+", "%2B");
	}

	/**设置产品推荐 URL 地址
	 * @param str
	 */
	protected static void set_RECOMMEND_URL(String str){
		_RECOMMEND_URL_ = str.replaceAll("\\+", "%2B");
	}



	/**初始化所有的 AppMonitor 的默认参数以及参数设置。
	 * 时间戳，唯一id，设备数据
	 * @param activity
	 */
	private static void initAppMonitor(Activity activity){
		//1.init 时间戳，唯一id
		initTimeUserId(activity);
		//2.设备的基本信息(CPU, 屏幕的分辨率)
		initDeviceInfo(activity);
		//3.读取 Json 存储信息
		initStoreJsonProperties();
	}



	/**1.初始化时间戳，唯一Id
	 * 文件 monitor_SZ.txt 不存在或只保存了用户 id 时视为第一次启动：生成用户 id，激活时间和打开时间取当前时间，写入文件
	 * 否则读取用户 id、激活时间和上次打开时间，更新 app 版本和 androidId 的历史记录后写回文件
	 *
	 * @param activity
	 */
	private static void initTimeUserId(Activity activity){
		// monitor_SZ.txt holds three lines: "deviceId&activateSec&openSec", the version history
		// and the androidId history. A missing file or a first line with only the id means first
		// launch.
		try{
			String userOldIdAndAct = null;
			boolean nextstart = false;

			// Every file, database and system service call in this class reads
			// Constant.getContext(), and this is where it is set from the activity's application
			// context.
			Constant.setContext(activity.getApplicationContext());


			if (null != Constant.getContext()) {//判断 context 是否有效
				NOW_TIME = System.currentTimeMillis();//获取当前时间戳
				File f = Constant.getContext().getFileStreamPath("monitor_SZ.txt");//使用 context 内部方法获得当前监测对象的文件句柄

				// ANDROID_ID is read on every open; an empty or null value leaves both fields at
				// "-".
				String strAndroidId = Settings.Secure.getString(Constant.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
				if (null != strAndroidId && !"".equals(strAndroidId)) {
					androidIdSetByUser = DigestEncode.encodeStr(strAndroidId);
					androidIdMD5SetByUser = DigestEncode.MD5(strAndroidId);
				}

				if (f.exists()) {//判断文件monitor_SZ.txt 是否存在
					BufferedReader br = new BufferedReader(new FileReader(f));
					userOldIdAndAct = br.readLine();//读取第一行
					if (null != userOldIdAndAct) {
						String[] tempidact = userOldIdAndAct.split("&");
						Constant.setDeviceId(tempidact[0]);
						// A first line with just the id keeps that id but is still treated as a
						// first launch.
						if (tempidact.length == 1) {//只保存了用户 id 时视为新用户
							nextstart = true;
						}
					}
					br.close();
				}else {
					nextstart = true;
				}

				if (nextstart) {//如果是第一次启动
					// Times are stored as seconds minus one: NOW_TIME 5500 ms gives 4.
					ACTIVATE_TIME = (NOW_TIME/1000 - 1);//当前系统时间 秒
					OPEN_TIME = (NOW_TIME/1000 - 1);
					// An id that does not start with "u" is replaced by "u", the hex of
					// NOW_TIME*1000, "." and a number 0..999; NOW_TIME 16 ms and random 7 give
					// "u3e80.7".
					if (!Constant.getDeviceId().startsWith("u")) {//判断uid 是否合法
						Constant.setDeviceId("u" + Long.toHexString(NOW_TIME*1000) + "." + random.nextInt(1000));//uid 不合法 则用时间戳加随机数生成唯一用户 id
					}
					if (null != ozav && !ozav.equals("-")) {
						ozVerHistory = ozav+"|"+ OPEN_TIME;
					}
					if (null != androidIdMD5SetByUser && !androidIdMD5SetByUser.equals("-")) {
						androidIdHistory = androidIdMD5SetByUser + "|" + OPEN_TIME;
					}
					// Both history lines may be empty strings; the format keeps them so later
					// launches read three lines in order.
					BufferedWriter bw = new BufferedWriter(new FileWriter(f));
					bw.write(Constant.getDeviceId()+"&"+ACTIVATE_TIME+"&"+ OPEN_TIME+"\n"+ozVerHistory+"\n"+androidIdHistory);
					bw.flush();
					bw.close();
				}else {//非第一次启动
					// A first line with fewer than two '&' fields makes parsing throw; the catch
					// logs it and the file is not rewritten.
					BufferedReader br = new BufferedReader(new FileReader(f));//获得读取当前对象句柄
					userOldIdAndAct = br.readLine();//读取第一行
					if (null != userOldIdAndAct && !"".equals(userOldIdAndAct)) {
						String[] tempidact = userOldIdAndAct.split("&");
						Constant.setDeviceId(tempidact[0]);//用户 id才用 tempidact[0]
						ACTIVATE_TIME = Long.parseLong(tempidact[1]);
						if (tempidact.length >= 3) {
							LAST_OPEN_TIME = Long.parseLong(tempidact[2]);
						}
						// The previous open time has just moved into LAST_OPEN_TIME, so the file's
						// third field can now take the new OPEN_TIME.
						OPEN_TIME = (NOW_TIME/1000 - 1);
					}

					//app 版本历史记录，版本变化时追加，最多保留 MAX_VERSION_NUM 个版本
					ozVerHistory = br.readLine();
					if (null != ozVerHistory && !"".equals(ozVerHistory)) {  //已记录的版本信息
						// A new version closes the last entry and opens another: history
						// "1.0|100&2.0|200", version "3.0" and OPEN_TIME 300 give
						// "1.0|100&2.0|200|300&3.0|300". An unchanged version leaves the history
						// as it is.
						String[] tempverhis = ozVerHistory.split("&");
						String[] tempverlast = tempverhis[tempverhis.length-1].split("\\|");
						if (null != ozav && !ozav.equals("-")) {
							if (!ozav.equals(tempverlast[0])) {//是否第一次保存当前版本的信息
								if (tempverhis.length >= MAX_VERSION_NUM) { //根据APP版本数量的最大值MAX_VERSION_NUM计算截取历史信息
									int tempverhislenth = tempverhis.length;
									// With 10 stored entries startindex is 1, so entries 1..9 are
									// rejoined and the appended version brings the count back to
									// 10.
									int startindex = tempverhislenth - MAX_VERSION_NUM + 1; //只记录最新的MAX_VERSION_NUM次
									int tempverhisindex = startindex;         //截取的历史版本存储起始位置
									ozVerHistory = tempverhis[tempverhisindex];
									tempverhisindex++;
									while(tempverhisindex < tempverhislenth){//拼凑字符串保存历史log记录
										ozVerHistory += "&"+tempverhis[tempverhisindex];
										tempverhisindex++;
									}
								}
								ozVerHistory += "|"+OPEN_TIME+"&"+ozav+"|" +  OPEN_TIME;//添加当前的APP 版本信息
							}
						}
					}else{//第一次记录版本
						if (null != ozav && !ozav.equals("-")) {
							// The first recorded version is stamped with ACTIVATE_TIME, not
							// OPEN_TIME.
							ozVerHistory = ozav + "|" + ACTIVATE_TIME;
						}
					}

					//androidId 历史记录，androidId 变化时追加，最多保留 MAX_ANDROIDID_NUM 个
					androidIdHistory = br.readLine();
					if(null != androidIdHistory && !"".equals(androidIdHistory)) {//不为空且有内容
						String tempcvhis[] = androidIdHistory.split("&");
						String tempcvlast[] = tempcvhis[tempcvhis.length-1].split("\\|");
						if (null != androidIdMD5SetByUser && !androidIdMD5SetByUser.equals("-")) {
							if(!androidIdMD5SetByUser.equals(tempcvlast[0])){
								// With 2 stored entries only the newest one is kept, then the
								// current androidId MD5 is appended.
								if(tempcvhis.length >= MAX_ANDROIDID_NUM) { //历史记录达到MAX_ANDROIDID_NUM个时只保留最新的记录
									int tempcvhislenth = tempcvhis.length;
									int startindex = tempcvhislenth - MAX_ANDROIDID_NUM + 1;
									int cvcounthis = startindex;
									androidIdHistory = tempcvhis[cvcounthis];
									cvcounthis++;
									while(cvcounthis<tempcvhislenth){
										androidIdHistory += "&"+tempcvhis[cvcounthis];
										cvcounthis++;
									}
								}
								androidIdHistory += "|"+OPEN_TIME+"&"+androidIdMD5SetByUser+"|"+OPEN_TIME;
							}
						}else{
							// Without a current androidId, the MD5 is taken from the last history
							// entry so cusvid still carries a value.
							androidIdMD5SetByUser = tempcvlast[0];
						}
					}else{
						if (null != androidIdMD5SetByUser && !androidIdMD5SetByUser.equals("-")) {
							androidIdHistory = androidIdMD5SetByUser + "|" + OPEN_TIME;
						}
					}

					br.close();//关闭该文件对象句柄
					BufferedWriter bw = new BufferedWriter(new FileWriter(f));
					//写回文件
					bw.write(Constant.getDeviceId()+"&"+ACTIVATE_TIME+"&"+ OPEN_TIME+"\n"+ozVerHistory+"\n"+androidIdHistory);
					bw.flush();
					bw.close();
				}
				// NOW_TIME ends as seconds minus one, equal to OPEN_TIME, and countAppOpen uses it
				// as the open URL's current time.
				NOW_TIME = (NOW_TIME/1000 - 1);
			}
		}catch (Exception e) {
			LogUtil.log("e", e.getMessage());
			StackTraceElement[] steArray = e.getStackTrace();
			for (int i = 0; i < steArray.length; i++) {
				LogUtil.log("e", "	at " + steArray[i].toString() + "\r\n");
			}
		}

	}



	/**初始化Json文件保存的推送信息
	 *
	 */
	private static void initStoreJsonProperties(){
		// Restores values saved by countAppPush and setOzSysParamKV into sysParaMap and into
		// SZ_AppPushMsg.memberOzsru; it runs on every countAppOpen, so restored values replace any
		// held in memory under the same keys.
		try {
			if (Constant.getContext() != null) {
				String ozSru = getJsonValue("ozsru");
				if (null != ozSru && ozSru.length() > 0) {
					SZ_AppTrack.sysParaMap.put("ozsru", DigestEncode.encodeStr(ozSru));
					SZ_AppPushMsg.memberOzsru = ozSru;
				}
				String ozPushId = getJsonValue("pushTaskId");
				if (null != ozPushId && ozPushId.length() > 0) {
					SZ_AppTrack.sysParaMap.put("ozpushid", DigestEncode.encodeStr(ozPushId));
				}
				String ozPushTime = getJsonValue("pushTime");
				if (null != ozPushTime && ozPushTime.length() > 0) {
					SZ_AppTrack.sysParaMap.put("ozpushtime", DigestEncode.encodeStr(ozPushTime));
				}
				String ozPushProd = getJsonValue("pushProdInfo");
				if (null != ozPushProd && ozPushProd.length() > 0) {
					SZ_AppTrack.sysParaMap.put("ozpushpid", DigestEncode.encodeStr(ozPushProd));
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**存储键值对至本地Json文件，值为空时删除该键
	 *
	 * @param key
	 * @param value
	 */
	private static void saveJsonKeyValuePair(String key, String value){
		// Reads the whole file, changes one key and rewrites it, all under jsonFileLock; a null or
		// empty value removes the key. A file that does not parse throws before the writer is
		// opened, so the file stays as it was and the value is not saved.
		try {
			synchronized(jsonFileLock){
				if (Constant.getContext() != null) {
					File f = Constant.getContext().getFileStreamPath(jsonInfoFileName);
					JSONObject jsonObject = new JSONObject("{}");
					if (f.exists()) {
						BufferedReader br = new BufferedReader(new FileReader(f));
						StringBuffer sb = new StringBuffer("");
						String line = null;
						while ((line = br.readLine()) != null) {
							sb.append(line);
							sb.append("\n");
						}
						br.close();
						jsonObject = new JSONObject(sb.toString());
					}
					BufferedWriter bw = new BufferedWriter(new FileWriter(f));
					if (null == value || value.equals("")) {
						jsonObject.remove(key);
					}else {
						jsonObject.put(key, value);
					}
					bw.write(jsonObject.toString());
					bw.flush();
					bw.close();
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**获得Json文件中存储的特定键值对
	 *
	 * @param key
	 * @return
	 */
	private static String getJsonValue(String key){
		// Returns null without a context or file, when the JSON does not parse, or when the key is
		// missing, because getString throws and the catch leaves data null.
		String data = null;
		try {
			synchronized(jsonFileLock){
				if (Constant.getContext() != null) {
					File f = Constant.getContext().getFileStreamPath(jsonInfoFileName);
					if (f.exists()) {
						BufferedReader br = new BufferedReader(new FileReader(f));
						StringBuffer sb = new StringBuffer("");
						String line = null;
						while ((line = br.readLine()) != null) {
							sb.append(line);
							sb.append("\n");
						}
						br.close();
						JSONObject jsonObject = new JSONObject(sb.toString());
						data = jsonObject.getString(key);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}


	/**获取上次的操作时间
	 * 在 SESSION_INFO.txt 里记录上一次操作的时间戳，
	 * 获得上次操作时间并将之替换为当前操作时间
	 * @param nowTime
	 * @return
	 */
	private static long getLastVisitTime(long nowTime){

		// SESSION_INFO.txt holds one number: the previous call's time is returned and the new time
		// written. The first call returns 0; a file holding "120" and nowTime 150 returns 120 and
		// leaves "150".
		long lastVisitTime = 0;
		try{
			if (null != Constant.getContext()) {
				// The count methods already hold this lock when they call here; Java monitors are
				// reentrant, so the nested synchronized does not block.
				synchronized(SZ_AppTrack.class){
					File f = Constant.getContext().getFileStreamPath("SESSION_INFO.txt");//读取文件 SESSION_INFO.txt的内容
					if (!f.exists()) {//文件不存在则创建
						f.createNewFile();
					}else {//文件存在则读取
						BufferedReader br = new BufferedReader(new FileReader(f));
						String line = br.readLine();
						if (null != line) {
							lastVisitTime = Long.parseLong(line);//记录文件中存储的上一次操作时间
						}
						br.close();
					}
					if (f.exists()) {//更新该文件为本次操作时间
						BufferedWriter bw = new BufferedWriter(new FileWriter(f));
						bw.write(""+nowTime);
						bw.flush();
						bw.close();
					}
				}
			}
		}catch (Exception e) {
			LogUtil.log("e", e.getMessage());
			StackTraceElement[] steArray = e.getStackTrace();
			for (int i = 0; i < steArray.length; i++) {
				LogUtil.log("e", "	at " + steArray[i].toString() + "\r\n");
			}
		}
		return lastVisitTime;
	}


	/**记录请求的 url 到本地数据库
	 * 在发送请求的方法中调用
	 * @param urlStr
	 */
	public static void saveUrl(String urlStr){
		// Called from requestURL's sending thread before the connection opens, so the row exists
		// with status 0 even when the request fails.
		if (STOREREQUEST) {
			synchronized(accessLogSqliteDBLock){
				SQLiteDatabase sqliteDB = Constant.getContext().openOrCreateDatabase("test.db", Context.MODE_PRIVATE, null);
				if (!LOGTABLECREATED) {
					sqliteDB.execSQL("create table if not exists logurl (id integer primary key autoincrement, url varchar, status integer)");//logurl不存在则创建
					LOGTABLECREATED = true;
				}
				sqliteDB.execSQL("INSERT INTO logurl VALUES (NULL, ?, 0)", new Object[]{urlStr});//存储记录请求的信息 包含 id url status 三个属性，其中id主键自增，url保存请求的 url，status 请求的状态
				sqliteDB.close();
			}
		}
	}
	/**请求成功后，将数据库中该 url 记录的 status 更新为返回数据的校验和
	 * @param urlStr
	 * @param checksum
	 */
	public static void setRequestSuccessUrl(String urlStr, long checksum){
		// Sets status on every row whose url equals this one; logIdx and the timestamps in each
		// URL normally make it one row.
		if (STOREREQUEST) {
			synchronized(accessLogSqliteDBLock){
				SQLiteDatabase sqliteDB = Constant.getContext().openOrCreateDatabase("test.db", Context.MODE_PRIVATE, null);
				if (!LOGTABLECREATED) {
					sqliteDB.execSQL("create table if not exists logurl (id integer primary key autoincrement, url varchar, status integer)");
					LOGTABLECREATED = true;
				}
				ContentValues values = new ContentValues();
				values.put("status", checksum);
				sqliteDB.update("logurl", values, "url=?", new String[]{urlStr});
				sqliteDB.close();
			}
		}
	}
	/**打印数据库 test.db 中保存的请求记录
	 * @param activity
	 */
	public static void printStoredRequest(Activity activity){
		// Uses the given activity as context, not Constant's, and prints even when STOREREQUEST is
		// off; the first query yields a single row with the total count.
		synchronized(accessLogSqliteDBLock){//打开并读取数据库存储数据，id表示第几次请求，url表示请求地址，status表示返回校验码
			SQLiteDatabase sqliteDB = activity.openOrCreateDatabase("test.db", Context.MODE_PRIVATE, null);
			if (!LOGTABLECREATED) {
				sqliteDB.execSQL("create table if not exists logurl (id integer primary key autoincrement, url varchar, status integer)");
				LOGTABLECREATED = true;
			}
			Cursor cursor=sqliteDB.rawQuery("select count(*) from logurl", null);//统计该表的记录条数
			while(cursor.moveToNext()){
				LogUtil.log("w", "The number of requests is:  "+cursor.getInt(0));
			}
			cursor.close();

			Cursor cursor2=sqliteDB.rawQuery("select * from logurl", null);//循环打印所有的url记录
			while(cursor2.moveToNext()){
				int id=cursor2.getInt(0);
				String url=cursor2.getString(1);
				long status=cursor2.getLong(2);
				LogUtil.log("w", id+"\t"+status+"\t"+url);
			}
			cursor2.close();
			sqliteDB.close();
		}
	}

	/**2.初始化设备信息（CPU 和屏幕分辨率）
	 * @param activity
	 */
	private static void initDeviceInfo(Activity activity) {

		DisplayMetrics ozdm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(ozdm);
		String sysinfo = "-";
		// The larger dimension always comes first, so a 1080-wide, 1920-high screen gives
		// "1920*1080" in either orientation.
		if (ozdm.heightPixels > ozdm.widthPixels) {
			sysinfo = ozdm.heightPixels  + "*" + ozdm.widthPixels;
		}else {
			sysinfo = ozdm.widthPixels + "*" + ozdm.heightPixels;
		}

		StringBuffer CPU_INFO = new StringBuffer("");
		File file = new File("/proc/cpuinfo");///proc目录不是文件系统里的一个真正的目录，也不需要在硬盘上实际存储任何内容。
		// 它其实允许系统和进程间的相互作用。
		try{
			if(file.exists() && file.canRead() ){
				//读取文件目录，获得 CPU 信息
				BufferedReader cpu_info = new BufferedReader(new FileReader(file),8192);//Creates a buffering character-input stream that uses an input buffer
				//of the specified size.
				String line = null;
				// The first "Processor" line is kept once; reading stops at the first "Hardware"
				// or "model name" line, and runs of whitespace collapse to a single space.
				boolean cpu_flag = true;
				while( (line=cpu_info.readLine()) != null ){
					if(line.startsWith("Processor") && cpu_flag){
						CPU_INFO.append( line.replaceAll("[\\s]+"," ") );
						cpu_flag = false;
					}
					if(line.startsWith("Hardware")){
						CPU_INFO.append(" " + line.replaceAll("[\\s]+"," ") );
						break;
					}else if(line.startsWith("model name")){
						CPU_INFO.append( line.replaceAll("[\\s]+"," ") );
						break;
					}
				}
				cpu_info.close();
			}
		}catch (Exception e) {
			LogUtil.log("e", e.getMessage());
			StackTraceElement[] steArray = e.getStackTrace();
			for (int i = 0; i < steArray.length; i++) {
				LogUtil.log("e", "	at " + steArray[i].toString() + "\r\n");
			}
		}
		// The CPU text is encoded here, while the resolution is not; getDeviceInfo then encodes
		// the whole string once more.
		DEVICE_INFO_WITH_ACTIVITY = "&cinfo="+ DigestEncode.encodeStr(CPU_INFO.toString())+"&ozscr="+sysinfo;
	}

	/**  获得设备的基本信息
	 * @return String string字符串 手机信息
	 */
	private static String getDeviceInfo(){
		String deviceInfo="-";
		String mt = Build.BRAND +" "+Build.MODEL;    //获取手机设备品牌与系列
		String os = "Android "+Build.VERSION.RELEASE; //获取手机系统版本号
		// Without ACCESS_WIFI_STATE getMacAddress returns null, and the concatenation below writes
		// it as "null".
		String macAddressStr = getMacAddress();//获取手机网卡 mac 地址
		String networkType = getNetType(); 	 //获取网络类型
		// The TelephonyManager is fetched again and stored in Constant on every call, which
		// happens once per URL inside the class lock.
		Constant.settManager((TelephonyManager)Constant.getContext().getSystemService(Context.TELEPHONY_SERVICE));
		String networkOperator = Constant.gettManager().getNetworkOperator();// 获取运营商代码
		deviceInfo = DEVICE_INFO_WITH_ACTIVITY+"&ozos=" + os +"&oznt="+networkType+"&ozno="+networkOperator+"&ozmt="+mt+"&ozmac="+macAddressStr;
		deviceInfo = DigestEncode.encodeStr(deviceInfo);
		return deviceInfo;
	}


	/**尝试发送 URL 地址
	 * 启动独立的发送线程发送 URL地址
	 * @param urlStr
	 */
	private static void requestURL(final String urlStr){
		LogUtil.log("i", "requestURL\t\t" + urlStr);

		new Thread(){
			public void run() {
				HttpURLConnection connection = null;
				try {
					// Every '+' becomes "%20" before the URL is built; that is why the base
					// setters turn literal '+' into "%2B" first.
					URL url = new URL(urlStr.replaceAll("\\+", "%20"));
					saveUrl(url.toString());
					connection = (HttpURLConnection)url.openConnection();
					connection.setUseCaches(false);
					InputStream in = connection.getInputStream();
					byte[] buffer = new byte[256];
					// Only one read of at most 256 bytes is summed, as signed bytes: a body "OK"
					// gives 79+75 = 154. An empty body makes read return -1, the loop does not run
					// and the checksum is 0.
					int len = in.read(buffer);//只读取一次返回数据
					long checksum=0;//校验和
					for (int i = 0; i < len; i++) {
						checksum+=buffer[i];
					}
					setRequestSuccessUrl(url.toString(), checksum);//请求成功的 url和校验和，更改记录请求数据库
					in.close();
					connection.disconnect();
					LogUtil.log("i", "disconnect\t\t" + url);
				}catch (Exception e) {
					if (null != connection) {
						connection.disconnect();//出错时也释放连接
					}
					// On failure the stored row keeps status 0 because setRequestSuccessUrl is not
					// reached.
					LogUtil.log("e", e.getMessage() + "\t\t" + urlStr);
					StackTraceElement[] steArray = e.getStackTrace();
					for (int i = 0; i < steArray.length; i++) {
						LogUtil.log("e", "	at " + steArray[i].toString() + "\r\n");
					}
				}
			};
		}.start();
	}




	/**生成系统扩展参数，每调用一次请求编号加1
	 *
	 * @param clickAttr_data
	 * @return
	 */
	private static String getSysExtParams(String clickAttr_data){
		// REQUEST_IDX rises on every call and each URL calls this once, so logIdx counts URLs
		// built. The map entries are already encoded and the whole block is encoded once more;
		// ConcurrentHashMap iteration gives no fixed order.
		StringBuffer sb = new StringBuffer();
		sb.append("&sdkver=170302");
		sb.append("&logIdx=" + REQUEST_IDX);//编号，表示第几个发送的request, 如：5

		sb.append("&cusvid=" + androidIdMD5SetByUser); //androidId 的 MD5 值
		sb.append("&ozandogid=" + androidIdSetByUser); //androidId
		sb.append("&ozav=" + ozav);   //用户正在使用APP 版本信息
		sb.append("&ozverhis=" + DigestEncode.encodeStr(ozVerHistory)); 	//历史版本记录信息
		sb.append("&ozcvhis=" + DigestEncode.encodeStr(androidIdHistory));			//历史 androidId 记录信息
		sb.append("&ozch=" + ozch);			//渠道信息
		sb.append("&ozlot=" + LAST_OPEN_TIME);			//上一次打开 app 的时间

		//地理位置信息
		String geodeticLocation = getGeodeticLocation();
		if (null != geodeticLocation) {
			sb.append("&ozloc="+geodeticLocation);
		}
		// Only countClick passes attribute data; the other callers pass null, so ozClickPrm is
		// left out.
		if (null != clickAttr_data && !"".equals(clickAttr_data)) {
			sb.append("&ozClickPrm="+DigestEncode.encodeStr(clickAttr_data));
		}

		Iterator<String> keyIterator = sysParaMap.keySet().iterator();//返回的是 string 类型的key
		while(keyIterator.hasNext()){
			String key =  keyIterator.next();
			sb.append("&"+key+"="+sysParaMap.get(key));
		}
		sb.append("&"+ozsyspara);
		REQUEST_IDX++;
		return DigestEncode.encodeStr(sb.toString());
	}



	/**生成 ozprm 参数
	 *
	 * @param orderInfo
	 * @param pageTitle
	 * @return
	 */
	private static String getOzprm(String orderInfo,String pageTitle){
		// The title defaults to "-"; pending ozprmParaMap entries are added and then cleared.
		// Example: orderInfo "a=1" and title "T" give "ozprm=" + encodeStr("&a=1&oatitle=T"), and
		// an empty orderInfo gives encodeStr("&oatitle=T").
		StringBuffer sb = new StringBuffer(orderInfo);


		if(pageTitle == null || "".equals(pageTitle)){pageTitle = "-";}
		if(orderInfo == null || "".equals(orderInfo)){orderInfo = "";}
		sb.append("&oatitle=" + pageTitle);
		//附加 ozprmParaMap 中的参数
		Iterator<String> keyIterator = ozprmParaMap.keySet().iterator();
		while(keyIterator.hasNext()){
			String key =  keyIterator.next();
			sb.append("&"+key+"="+ozprmParaMap.get(key));
		}
		ozprmParaMap.clear();


		if(orderInfo.startsWith("&") || "".equals(orderInfo)){
			orderInfo = "ozprm="+DigestEncode.encodeStr(sb.toString());
		}else{//不以&开头时在前面补上&
			orderInfo = "ozprm="+DigestEncode.encodeStr("&"+sb.toString());
		}
		return orderInfo;
	}



	/**获取加密处理的非空内容
	 * @param str
	 * @return
	 */
	private static String getNotNullEncodedStr(String str){
		// Null and empty both become "-", so every positional field is non-empty.
		String temp = str;
		if(str == null || "".equals(str)){
			temp = "-";
		}
		return DigestEncode.encodeStr(temp);
	}

	/**获取加密处理的点击参数请求内容
	 * @param clickDesc
	 * @return
	 */
	private static String getClkObjDesc(String clickDesc){
		String clickDescStr = clickDesc;
		// A description with fewer than six '*'-separated fields gets the default tail: "btn"
		// becomes "btn*app_tag*0*0*-*-". split drops trailing empty strings, so "a*b*c*d*e*"
		// counts as five fields and is also extended.
		if (clickDescStr == null || "".equals(clickDescStr)) {
			clickDescStr = "-*app_tag*0*0*-*-";
		}else if (clickDescStr.split("\\*").length < 6) {
			clickDescStr += "*app_tag*0*0*-*-";
		}
		return (DigestEncode.encodeStr(clickDescStr));
	}


	/**识别并获取 URL 特定字段的值
	 * @param url 地址
	 * @param para 字段名
	 * @return 字段对应的值
	 */
	private static String getParameter(String url,String para){
		String s = null;
		String key = para+"=";
		// Splits on "?" and then "&". The last matching pair wins, the value is returned without
		// decoding, and null is returned when the key is absent or the url is null.
		String[] parts = null == url ? new String[0] : url.split("\\?");//先通过 ？分割 地址，再通过 & 再次分割最后取出包含 para 字段对
		for (int i = 0; i < parts.length; i++) {
			String[] params = parts[i].split("&");
			for (int j = 0; j < params.length; j++) {
				// The part before "?" is scanned too, and a pair must start with "para=", so for
				// "ozaid" a pair such as "xozaid=1" does not match.
				if (params[j].startsWith(key)) {
					s = params[j].substring(key.length());
				}
			}
		}
		return s;
	}


	/**获取错误信息的完整描述
	 * @param thread
	 * @param e
	 * @return
	 */
	private static String getErrorMessage(Thread thread, Throwable e){
		StringBuffer sb = new StringBuffer();
		StringBuffer errorMsg = new StringBuffer();
		StackTraceElement[] steArray = e.getStackTrace();
		for (int i = 0; i < steArray.length; i++) {
			errorMsg.append("	at ").append(steArray[i].toString()).append("\r\n");
		}

		// The message, class name and stack lines ("\tat frame\r\n") are each encoded, and the
		// joined string is encoded again as one field.
		return (DigestEncode.encodeStr(sb
				.append("&ozerrmsg=")
				.append(DigestEncode.encodeStr(e.getMessage()))
				.append("&ozerrtype=")
				.append(DigestEncode.encodeStr(e.getClass().getName()))
				.append("&ozerrstack=")
				.append(DigestEncode.encodeStr(errorMsg.toString()))
				.toString()));
	}


	/**清除已保存的商品信息
	 *
	 */
	private static void clearSkuInfo(){
		// New buffers replace the old ones, and the index restarts at 1.
		skuList = new StringBuffer("");
		skuIndex = 1;
	}

	/**清除已保存的订单和商品信息
	 *
	 */
	private static void clearOrderInfo(){
		// Drops SKUs and orders together; countView and countEvent call this after each send
		// attempt.
		clearSkuInfo();
		orderList = new StringBuffer("");
		orderIndex = 1;
	}

	/**组装请求参数，获取推荐产品信息
	 * @param handler
	 * @param recoResult
	 */
	private static void getRecoProductsFromServer(Handler handler, RecoResult recoResult){
		HttpURLConnection connection = null;
		try {
			Date nowDate=new Date();
			long ozvt = nowDate.getTime()/1000;
			// The product ids are joined by commas, and the field is "-" when prodIds is null or
			// empty.
			StringBuffer sbProdIDs = new StringBuffer("-");
			if(null != recoResult.prodIds){
				for(int i = 0; i< recoResult.prodIds.length; i++){
					if (i == 0) {
						sbProdIDs = new StringBuffer(recoResult.prodIds[i]);
					}else {
						sbProdIDs.append(",").append(recoResult.prodIds[i]);
					}
				}
			}
			URL url = new URL(_RECOMMEND_URL_+"?ozvt="+ozvt+
					"&ozrt="+recoResult.recoType+
					"&ozpid="+sbProdIDs.toString()+
					"&ozrpnum="+recoResult.recoProdNum+
					"&ozuid="+recoResult.ozuid+
					"&ozvid="+Constant.getDeviceId());
			connection = (HttpURLConnection)url.openConnection();
			BufferedReader recobf = new BufferedReader(new InputStreamReader(connection.getInputStream()));
			String remoteRetStr = recobf.readLine();
			// The first response line is expected like "status=1&res_s=1&res_v=p1=a,b&p2=c", which
			// yields p1 with [a,b] and p2 with [c]. Everything after "res_v=" is read as products,
			// and a missing status makes parseInt throw into the catch.
			if(null != remoteRetStr){
				String remoteStatus = getParameter(remoteRetStr, "status");
				String remoteReturnStatus = getParameter(remoteRetStr, "res_s");
				recoResult.serverStatus = Integer.parseInt(remoteStatus);
				recoResult.recoStatus = Integer.parseInt(remoteReturnStatus);
				if(recoResult.serverStatus == 1 && recoResult.recoStatus == 1 ){
					int indexStart = remoteRetStr.indexOf("res_v=");
					String sv = remoteRetStr.substring(indexStart+6);
					String[] proResult = sv.split("&");
					RecoProduct recoProduct;
					for(int i=0; i<proResult.length; i++){
						recoProduct = new RecoProduct();
						String[] proList = proResult[i].split("=");
						recoProduct.prodId = proList[0];
						String[] recoPros = proList[1].split(",");
						for(int k=0; k<recoPros.length; k++){
							recoProduct.recoProdList.add(recoPros[k]);
						}
						// Products are appended to recoResult's existing lists, which this method
						// never clears.
						recoResult.recoProdResultList.add(recoProduct);
					}
				}
				if(null != handler){
					// The handler is notified whenever a line came back, even if a status is not
					// 1, and when the request or its parsing fails (see the catch below).
					handler.sendMessage(new Message());
				}
			}
			recobf.close();
			connection.disconnect();
		} catch (Exception e) {
			if (null != connection) {
				connection.disconnect();
			}
			if (null != handler) {
				handler.sendMessage(new Message());
			}
			LogUtil.log("e", e.getMessage());
			StackTraceElement[] steArray = e.getStackTrace();
			for (int i = 0; i < steArray.length; i++) {
				LogUtil.log("e", "	at " + steArray[i].toString() + "\r\n");
			}
		}
	}


	/**处理调用方法的所在的Activity
	 *
	 */
	public static void processCallerActivity(){
		// Only with auto monitoring on; the calling activity's simple name, or "-" when none is on
		// the stack, goes into ozManualActivitySet.
		if (AUTO_MONITOR_SWITCH) {//如果启动了全局监控开关
			String callerClassName = SZ_AppTrack.getCallerActivityName();//获取调用 SDK 方法的 activity 的 class 名称
			SZ_AppTrack.ozManualActivitySet.add(callerClassName);//将调用 SDK 方法的 activity 的 class 名称加入到公共 set
		}
	}


	/**获取调用自身方法所在的Activity
	 * @return
	 */
	public static String getCallerActivityName(){
		// Walks the current thread's stack from the top and returns the simple name of the first
		// frame whose class is an Activity subclass; classes that Class.forName cannot load are
		// printed and skipped. With no Activity frame it returns "-".
		String callerClassName = "-";
		StackTraceElement[] ste = Thread.currentThread().getStackTrace();
		for (int i = 0; i < ste.length; i++) {
			//这是某个类中执行的方法
			StackTraceElement s = ste[i];
			try {
				Class<?> superClass = Activity.class;
				Class<?> callerClass = Class.forName(s.getClassName());
				if (superClass.isAssignableFrom(callerClass)) {
					callerClassName = callerClass.getSimpleName();
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return callerClassName;
	}

	/**将Map转换为埋点URL参数
	 *
	 * @param map
	 * @return
	 */
	public static String getUrlParamFromMap(Map<String,String> map){
		// Keys are written as given, values encoded; pairs with an empty key or value are skipped.
		// Example: {a:"1", b:""} gives "&a=1".
		StringBuffer sb = new StringBuffer();
		if (null != map && map.size() > 0) {
			for (String key : map.keySet()) {
				if (null != key && !"".equals(key)) {
					String valueOrigin = map.get(key);
					if (null != valueOrigin && !"".equals(valueOrigin)) {
						String value = DigestEncode.encodeStr(valueOrigin);
						sb.append("&");
						sb.append(key);
						sb.append("=");
						sb.append(value);
					}
				}
			}
		}
		return sb.toString();
	}


	/**获取企业的companyId
	 *
	 * @return
	 */
	public static String getCompanyId(){
		// Returns the third ';'-separated piece of the view URL when it parses as an int:
		// "x;y;123;z" gives "123". Fewer pieces, text or an out-of-range number give "".
		String companyId = "";
		String[] splitStr = _VIEW_URL_.split(";");
		try {
			Integer.parseInt(splitStr[2]);
			companyId = splitStr[2];
		}catch (Exception e) {
			companyId = "";
		}
		return companyId;
	}


	/**获取地理坐标
	 * 通过 LocationManager 获得移动设备最近一次的地理位置坐标，
	 * 需要同时具有 ACCESS_FINE_LOCATION 及 ACCESS_COARSE_LOCATION 权限
	 * @return
	 */
	public static String getGeodeticLocation(){
		// Providers are tried in getAllProviders order, and the first non-null last known fix is
		// returned as "lat,lng", e.g. "1.5,2.5". Both permissions are checked on each pass (0 is
		// PERMISSION_GRANTED), and "-" is returned when the switch is off or no fix exists.
		String locationStr = "-";
		if (AUTO_GEOGRAPHY_LOCATION_SWITCH) {
			LocationManager locationManager = (LocationManager) Constant.getContext().getSystemService(Context.LOCATION_SERVICE);
			for (String provider : locationManager.getAllProviders()) {
				if(Constant.getContext().checkPermission("android.permission.ACCESS_FINE_LOCATION",android.os.Process.myPid(),android.os.Process.myUid()) == 0 &&
						Constant.getContext().checkPermission("android.permission.ACCESS_COARSE_LOCATION", android.os.Process.myPid(), android.os.Process.myUid()) == 0) {
					Location lastKnownLocation = locationManager.getLastKnownLocation(provider);
					if (null != lastKnownLocation) {
						return lastKnownLocation.getLatitude() + "," +lastKnownLocation.getLongitude();
					}
				}
			}
		}
		return locationStr;
	}


	/**
	 * Returns the Wi-Fi MAC string reported by WifiManager, or null when ACCESS_WIFI_STATE is not
	 * granted to this process.
	 */
	private static String getMacAddress(){
		// 获取mac地址：
		if(Constant.getContext().checkPermission("android.permission.ACCESS_WIFI_STATE", android.os.Process.myPid(), android.os.Process.myUid()) == 0) {
			WifiManager wifi = (WifiManager) Constant.getContext().getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifi.getConnectionInfo();
			String macAddress = info.getMacAddress();
			return macAddress;
		}else {
			return null;
		}
	}



	// 获取网络类型名称，如 WIFI、MOBILE，无网络时返回 "-"
	private static String getNetType() {
		String netType = "";
		ConnectivityManager cm = (ConnectivityManager)Constant.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		if (networkInfo != null) {
			netType = networkInfo.getTypeName();
		}
		if (null == netType || "".equals(netType)) {
			netType = "-";
		}
		return netType;
	}

}
