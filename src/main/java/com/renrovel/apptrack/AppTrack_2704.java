/*
 * Static facade for a tracking and push library: each public method forwards its arguments
 * unchanged to the matching method of SZ_AppTrack, which holds all the state. The static
 * initializer hands the five endpoint strings to SZ_AppTrack when the class is initialized. Any
 * first call to a method here triggers that, so the endpoints are set before the forwarded call
 * runs. Only the short countView and countClick overloads add anything: they fill the omitted
 * arguments with empty strings.
 */
package com.renrovel.apptrack;

import android.app.Activity;
import android.os.Handler;
import android.webkit.WebView;

import com.renrovel.pushmsg.PushMessage;
import com.renrovel.pushmsg.PushMsgListener;

import java.util.Map;

public class AppTrack_2704 {

    /**
     * Each endpoint template is a run of semicolon-separated fields ending in a key slot. The
     * fields are not final, but only the static block reads them, so reassigning one later does
     * not change the value SZ_AppTrack already received.
     */
    static String _VIEW_URL_ = "https://s.tracker.example/acnt;A1;2704;*;VIEW_KEY_PLACEHOLDER;";
    static String _CLICK_URL_ = "https://s.tracker.example/ajcnt;A1;2704;*;CLICK_KEY_PLACEHOLDER;";
    static String _EVENT_URL_ = "https://s.tracker.example/aevent;E1;2704;*;EVENT_KEY_PLACEHOLDER;";
    static String _ERROR_URL_ = "https://s.tracker.example/aerr;A1;2704;*;ERROR_KEY_PLACEHOLDER;";
    static String _RECOMMEND_URL_ = "https://sp.tracker.example/arec;C1;2704;*;RECOMMEND_KEY_PLACEHOLDER;";

    static {
        // Runs once per class load. Note that the recommend setter is spelled set_RECOMMEND_URL,
        // without the trailing underscore the other four use.
        SZ_AppTrack.set_VIEW_URL_(_VIEW_URL_);
        SZ_AppTrack.set_CLICK_URL_(_CLICK_URL_);
        SZ_AppTrack.set_EVENT_URL_(_EVENT_URL_);
        SZ_AppTrack.set_ERROR_URL_(_ERROR_URL_);
        SZ_AppTrack.set_RECOMMEND_URL(_RECOMMEND_URL_);
    }

    // 设置是否输出日志
    public static void setShowLog(boolean isOutputLog) {
        SZ_AppTrack.setShowLog(isOutputLog);
    }

    // 启动推送任务服务
    public static void startAppPushMsg(Activity activity) {
        // Pass an Activity; what the push start does with it is decided in SZ_AppTrack.
        SZ_AppTrack.startAppPushMsg(activity);
    }

    // 收到推送消息时的监听器
    public static void setPushMsgListener(PushMsgListener listener) {
        // This listener is invoked by the push connection thread for each new, not yet seen task.
        SZ_AppTrack.setPushMsgListener(listener);
    }

    // 通知栏被点击后的监听器
    public static void setNotificationClickListener(PushMsgListener listener) {
        // This listener receives a message rebuilt from the intent extras when the user taps a
        // notification.
        SZ_AppTrack.setNotificationClickListener(listener);
    }

    // 接收到推送消息，记录接收数据
    public static void countAppPush(PushMessage pushMessage) {
        SZ_AppTrack.countAppPush(pushMessage);
    }

    // 启用自动化监听
    public static void enableAutoMonitor() {
        SZ_AppTrack.enableAutoMonitor();
    }

    // 禁用自动加入地理位置信息
    public static void disableAutoLocation() {
        SZ_AppTrack.disableAutoLocation();
    }

    // 设置Activity的Topic
    public static void setActivityTopic(Activity activity, String topic) {
        SZ_AppTrack.setActivityTopic(activity, topic);
    }

    // 设置Activity的Title
    public static void setActivityTitle(Activity activity, String title) {
        SZ_AppTrack.setActivityTitle(activity, title);
    }

    // 设置是否缓存请求数据
    public static void setStoreRequest(boolean isStoreRequest) {
        SZ_AppTrack.setStoreRequest(isStoreRequest);
    }

    // 输出缓存的请求数据
    public static void printStoredRequest(Activity activity) {
        SZ_AppTrack.printStoredRequest(activity);
    }

    // 设置来源参数
    public static void setOpenUrl(String inOpenUrl) {
        SZ_AppTrack.setOpenUrl(inOpenUrl);
    }

    // 设置app版本号参数(app_ver)
    public static void setOzAppVer(String inOzAppVer) {
        SZ_AppTrack.setOzAppVer(inOzAppVer);
    }

    // 设置app渠道参数(campaign)
    public static void setOzChannel(String inOzChannel) {
        SZ_AppTrack.setOzChannel(inOzChannel);
    }

    // 设置广告来源参数
    public static void setOzSource(String inOzSource) {
        SZ_AppTrack.setOzSource(inOzSource);
    }

    // 设置Ozaid
    public static void setOzaid(String inOzaid) {
        SZ_AppTrack.setOzaid(inOzaid);
    }

    // 设置Ozsru
    public static void setOzsru(String inOzsru) {
        SZ_AppTrack.setOzsru(inOzsru);
    }

    // 清空Ozsru
    public static void clearOzsru() {
        SZ_AppTrack.clearOzsru();
    }

    // 设置自定义参数
    public static void setOzSysParamKV(String ozSysParamKey, String ozSysParamValue) {
        // Sets one key/value pair, whereas setOzSysPara below replaces the whole parameter string
        // at once.
        SZ_AppTrack.setOzSysParamKV(ozSysParamKey, ozSysParamValue);
    }

    // 重置自定义参数
    public static void setOzSysPara(String ozSysPara) {
        SZ_AppTrack.setOzSysPara(ozSysPara);
    }

    // 设置sku相关参数
    public static void setSku(Map<String, String> inSku) {
        // The map is passed on as given; any later changes the caller makes to it depend on
        // whether SZ_AppTrack copies it.
        SZ_AppTrack.setSku(inSku);
    }

    // 设置order订单参数
    public static void setOrder(Map<String, String> inOrder) {
        SZ_AppTrack.setOrder(inOrder);
    }

    // 初始化WebView，以便推荐及统计之用
    public static void initWebView(WebView webView) {
        SZ_AppTrack.initWebView(webView);
    }

    // 初始化RecoProducts相关推荐结果
    public static void initRecoProducts(RecoResult recoResult, Handler dataDisplay) {
        // The Handler is passed through with the result object; any display work it receives is
        // driven from SZ_AppTrack.
        SZ_AppTrack.initRecoProducts(recoResult, dataDisplay);
    }

    // 判断间隔时间，以免重复计数
    public static void setOpenIntervalSecond(long openIntervalSecond) {
        SZ_AppTrack.setOpenIntervalSecond(openIntervalSecond);
    }

    // 记录View(Activity启动)计数
    public static void onResume(Activity activity) {
        SZ_AppTrack.onResume(activity);
    }

    /**
     * Forwards the pause of an Activity to SZ_AppTrack and does nothing else itself.
     */
    public static void onPause(Activity activity) {
        SZ_AppTrack.onPause(activity);
    }

    // 记录App打开次数
    public static void countAppOpen(Activity activity) {
        SZ_AppTrack.countAppOpen(activity);
    }

    // 记录View(Activity启动)计数
    public static void countView(String topic) {
        // Same as calling the three-argument form with "" for both pageUrl and paramsString.
        SZ_AppTrack.countView(topic, "", "");
    }

    // 记录View(Activity启动)计数（包含扩展参数）
    public static void countView(String topic, String pageUrl, String paramsString) {
        SZ_AppTrack.countView(topic, pageUrl, paramsString);
    }

    // 记录Click（事件点击）计数
    public static void countClick(String topic, String clickInfo) {
        // clickInfo lands in the fourth position; pageUrl, paramsString and extString are sent as
        // "". The automatic click tracker in SZFrameLayout calls the five-argument form instead.
        SZ_AppTrack.countClick(topic, "", "", clickInfo, "");
    }

    // 记录Click（事件点击）计数（包含扩展参数）
    public static void countClick(String topic, String pageUrl, String paramsString, String clickInfo, String extString) {
        SZ_AppTrack.countClick(topic, pageUrl, paramsString, clickInfo, extString);
    }

    // 记录Event（自定义事件）计数
    public static void countEvent(String actiontype, Map<String, String> eventKvMap) {
        // actiontype names the event and the map carries its key/value pairs to SZ_AppTrack as
        // given.
        SZ_AppTrack.countEvent(actiontype, eventKvMap);
    }

    // 记录错误曝光
    public static void countError(Thread thread, Throwable e) {
        // The parameters match Thread.UncaughtExceptionHandler.uncaughtException, so this can be
        // called directly from such a handler.
        SZ_AppTrack.countError(thread, e);
    }

}
