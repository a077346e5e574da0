/*
 * Drives MainAty through Robolectric. Page bridge messages are injected straight into
 * BridgeWebView's JavaScript interface, and each answer is read back from the last javascript: URL
 * the web view loaded. Payment, share, scanner and speech classes record what they received and
 * can be told to answer paid, so tests check both the request built from page data and the answer
 * or toast that results. Much of the work lands on the main looper or another thread, so tests
 * idle the looper or poll with await before asserting.
 */
package com.selnetor.pharmacy.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.speech.SpeechRecognizer;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.ccb.ccbnetpay.CcbNetPay;
import com.ccb.ccbnetpay.dialog.CCBProgressDialog;
import com.jsbridge.BridgeWebView;
import com.renrovel.apptrack.SZ_AppTrack;
import com.selnetor.pharmacy.R;
import com.selnetor.common.loc.DemoMapActivity;
import com.selnetor.pharmacy.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.socialize.ShareAction;
import com.yzq.zxinglibrary.android.CaptureActivity;

import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowToast;

import com.yanzhenjie.permission.PermissionActivity;

@RunWith(RobolectricTestRunner.class)
public class MainAtyTest {
    /**
     * The first page loaded, the reload target, and the page on which Back asks to exit.
     */
    static final String HOME = "https://wap.gbhui.com/index.html";
    /**
     * Granting all eight up front lets start() skip the permission screen.
     */
    static final String[] ALL = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.RECORD_AUDIO, Manifest.permission.CALL_PHONE};

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Grants first and then runs create through visible, so onCreate already sees the permissions.
     */
    private MainAty start(String... granted) {
        shadowOf(app).grantPermissions(granted);
        return Robolectric.buildActivity(MainAty.class).setup().get();
    }

    /** A page message through the bridge, as the page sends it; returns nothing until answered. */
    private static void page(MainAty aty, String handler, String data, String callbackId) {
        ((BridgeWebView.PageMessages) shadowOf(aty.gbhui_wv).getJavascriptInterface(BridgeWebView.JS_OBJECT))
                .send(handler, data, callbackId);
        // Idling runs work posted to the main looper, such as loading the answer.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The page's last answer, checked to be for callbackId. */
    private static String answer(MainAty aty, String callbackId) throws Exception {
        // Only the last load counts, so two answers in a row leave only the second readable.
        String url = shadowOf(aty.gbhui_wv).getLastLoadedUrl();
        assertTrue(url, url.startsWith("javascript:window.nativeBridge.onAnswer("));
        // Wrapping the call's arguments in brackets parses them as a JSON array, so
        // onAnswer("wx1","{...}") gives ["wx1","{...}"]; lastIndexOf keeps any parentheses inside
        // the payload.
        JSONArray args = new JSONArray("[" + url.substring(url.indexOf('(') + 1, url.lastIndexOf(')')) + "]");
        assertEquals(callbackId, args.getString(0));
        return args.getString(1);
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 100 rounds of 50 ms, about five seconds, idling the looper each round so that
        // main-thread results land.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static void assertVisible(MainAty aty, int id, boolean visible) {
        // Hidden means GONE, not INVISIBLE.
        assertEquals(visible ? View.VISIBLE : View.GONE, aty.findViewById(id).getVisibility());
    }

    @Test
    public void startLoadsHomePageWhenGrantedElseAsksForPermissions() {
        // With every permission granted, the home page, the loading panel and the cart bridge are
        // all set up during start, and the SDK has counted its open.
        MainAty aty = start(ALL);
        assertEquals(HOME, shadowOf(aty.gbhui_wv).getLastLoadedUrl());
        assertVisible(aty, R.id.loading_ll, true);
        assertVisible(aty, R.id.error_lin, false);
        assertNotNull(shadowOf(aty.cartwebview).getJavascriptInterface("oa_AppTrack"));
        assertTrue("the SDK is started for the cart page", SZ_AppTrack.OPEN_TIME > 0);

        // With all permissions denied, MainAty opens PermissionActivity; feeding denials for all
        // eight shows a dialog, yet the home page still loads.
        shadowOf(app).denyPermissions(ALL);
        MainAty denied = start();
        Intent asked = shadowOf(denied).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), asked.getComponent().getClassName());
        PermissionActivity permissionAty = Robolectric.buildActivity(PermissionActivity.class, asked).setup().get();
        int[] denials = new int[ALL.length];
        Arrays.fill(denials, PackageManager.PERMISSION_DENIED);
        permissionAty.onRequestPermissionsResult(0, ALL, denials);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("the page loads all the same", HOME, shadowOf(denied.gbhui_wv).getLastLoadedUrl());
    }

    @Test
    public void pageStatesFollowTheWebView() {
        MainAty aty = start(ALL);
        android.webkit.WebViewClient client = shadowOf(aty.gbhui_wv).getWebViewClient();
        // A positive code such as 500 leaves the error panel hidden; -2, a host lookup failure,
        // shows it and hides loading.
        client.onReceivedError(aty.gbhui_wv, 500, "server", HOME);
        assertVisible(aty, R.id.error_lin, false);
        client.onReceivedError(aty.gbhui_wv, -2, "lookup", HOME);
        assertVisible(aty, R.id.error_lin, true);
        assertVisible(aty, R.id.loading_ll, false);
        assertEquals("服务器连接不成功,请联系管理员", aty.errorInfo.getText().toString());
        // With no active network, the same error shows the network message instead of the server
        // one.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        client.onReceivedError(aty.gbhui_wv, -2, "lookup", HOME);
        assertEquals("无法连接网络,请检查网络设置", aty.errorInfo.getText().toString());
        // onPageFinished after an error keeps loading hidden.
        client.onPageFinished(aty.gbhui_wv, HOME);
        assertVisible(aty, R.id.loading_ll, false);

        // The reload button always returns to HOME rather than the page last loaded, and it resets
        // the error and loading panels.
        aty.gbhui_wv.loadUrl("http://wap.gbhui.com/other.html");
        aty.reloadingBtn.performClick();
        assertEquals(HOME, shadowOf(aty.gbhui_wv).getLastLoadedUrl());
        assertVisible(aty, R.id.error_lin, false);
        assertVisible(aty, R.id.loading_ll, true);
        client.onPageFinished(aty.gbhui_wv, HOME);
        assertVisible(aty, R.id.loading_ll, false);
        assertVisible(aty, R.id.gbhui_wv, true);

        // Progress below 100 shows the bar with that value, and 100 hides it.
        shadowOf(aty.gbhui_wv).getWebChromeClient().onProgressChanged(aty.gbhui_wv, 40);
        assertVisible(aty, R.id.progressBar, true);
        assertEquals(40, aty.progressBar.getProgress());
        shadowOf(aty.gbhui_wv).getWebChromeClient().onProgressChanged(aty.gbhui_wv, 100);
        assertVisible(aty, R.id.progressBar, false);
    }

    /**
     * ptype 1 selects WeChat pay; the fields from mch_id onward become PayReq's partnerId,
     * prepayId, packageValue, nonceStr, timeStamp and sign.
     */
    private static final String WX_ORDER = "{\"ptype\":\"1\",\"data\":{\"appid\":\"wx42\",\"mch_id\":\"m1\","
            + "\"prepay_id\":\"pp1\",\"packageValue\":\"Sign=WXPay\",\"nonce_str\":\"n1\",\"timeStamp\":\"1700\",\"sign\":\"s1\"}}";

    private void wxAnswer(MainAty aty) {
        // The pay call leaves an intent for WXPayEntryActivity. Creating that activity runs
        // handleIntent, and the response broadcast is delivered when the looper idles.
        Intent opened = shadowOf(aty).getNextStartedActivity();
        assertEquals(WXPayEntryActivity.class.getName(), opened.getComponent().getClassName());
        Robolectric.buildActivity(WXPayEntryActivity.class, opened).create();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void weChatPayAnswersThroughItsEntryActivity() throws Exception {
        MainAty aty = start(ALL);
        page(aty, "submitFromWXPay", WX_ORDER, "wx1");
        // lastApi records the appId it was created and registered with, and the last request sent.
        WXAPIFactory.StandInApi api = WXAPIFactory.lastApi;
        assertEquals("wx42", api.appId);
        assertEquals("wx42", api.registeredAppId);
        PayReq req = (PayReq) api.lastReq;
        assertEquals(Arrays.asList("m1", "pp1", "Sign=WXPay", "n1", "1700", "s1"),
                Arrays.asList(req.partnerId, req.prepayId, req.packageValue, req.nonceStr, req.timeStamp, req.sign));
        wxAnswer(aty);
        // Before answerPaidForTest, the response reads as cancel.
        assertTrue(answer(aty, "wx1").contains("\"err_code\":\"cancel\""));

        WXAPIFactory.answerPaidForTest();
        page(aty, "submitFromWXPay", WX_ORDER, "wx2");
        wxAnswer(aty);
        assertTrue(answer(aty, "wx2").contains("\"err_code\":\"ok\""));
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());

        // A later broadcast with code -1 answers the most recent callback, wx2, again, this time
        // with fail.
        app.sendBroadcast(new Intent("wx.code.bt").putExtra("code", "-1"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(answer(aty, "wx2").contains("\"err_code\":\"fail\""));

        // When the data already holds an err_code, paying is skipped: the page gets fail and the
        // toast shows that code.
        page(aty, "submitFromWXPay", "{\"ptype\":\"1\",\"data\":{\"err_code\":\"ORDERPAID\"}}", "wx3");
        assertTrue(answer(aty, "wx3").contains("\"err_code\":\"fail\""));
        assertEquals("ORDERPAID", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aliPayAnswersFromItsThread() throws Exception {
        MainAty aty = start(ALL);
        // ptype 2 passes the data string to PayTask as order info; the answer comes from a worker
        // thread, hence await.
        page(aty, "submitFromWXPay", "{\"ptype\":\"2\",\"data\":\"app_id=1&biz=2\"}", "ali1");
        await(() -> shadowOf(aty.gbhui_wv).getLastLoadedUrl().contains("ali1"));
        assertEquals("app_id=1&biz=2", PayTask.lastOrderInfo);
        assertTrue(answer(aty, "ali1").contains("\"err_code\":\"fail\""));
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());

        // Once told to answer paid, the same flow answers ok and toasts success.
        PayTask.answerPaidForTest();
        page(aty, "submitFromWXPay", "{\"ptype\":\"2\",\"data\":\"app_id=1&biz=3\"}", "ali2");
        await(() -> shadowOf(aty.gbhui_wv).getLastLoadedUrl().contains("ali2"));
        assertTrue(answer(aty, "ali2").contains("\"err_code\":\"ok\""));
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Collects messages logged under the xiaoma tag, where the CCB pay flow reports its progress.
     */
    private static String ccbLog() {
        StringBuilder text = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("xiaoma")) {
            text.append(item.msg).append('\n');
        }
        return text.toString();
    }

    @Test
    public void ccbPayShowsItsDialogAndTheReturnBroadcastAnswers() throws Exception {
        MainAty aty = start(ALL);
        // ptype 3 shows the progress dialog at once, and the dialog is dismissed once CcbNetPay
        // logs its unpaid message.
        page(aty, "submitFromWXPay", "{\"ptype\":\"3\",\"data\":\"MERCHANTID=1&ORDERID=9\"}", "ccb1");
        CCBProgressDialog dialog = (CCBProgressDialog) ShadowDialog.getLatestDialog(); // shown
        await(() -> ccbLog().contains(CcbNetPay.UNPAID_MESSAGE));
        assertFalse(dialog.isShowing());

        // On ccb.return.bt, SUCCESS=Y answers ok and SUCCESS=N answers fail, both to the pending
        // callback ccb1.
        app.sendBroadcast(new Intent("ccb.return.bt").putExtra("CCBPARAM", "ORDERID=9&SUCCESS=Y&SIGN="));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(answer(aty, "ccb1").contains("\"err_code\":\"ok\""));
        app.sendBroadcast(new Intent("ccb.return.bt").putExtra("CCBPARAM", "ORDERID=9&SUCCESS=N"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(answer(aty, "ccb1").contains("\"err_code\":\"fail\""));

        // A null merchant parameter string is logged as error case 2 instead of being paid.
        aty.pay(null);
        await(() -> ccbLog().contains("建行支付错误反馈case 2:商户参数串为空,不能支付"));
    }

    @Test
    public void captureStartsTheScannerAndItsResultReachesThePage() throws Exception {
        MainAty aty = start(ALL);
        page(aty, "submitFromCapture", "", "scan1");
        Intent scanner = shadowOf(aty).getNextStartedActivityForResult().intent;
        assertEquals(CaptureActivity.class.getName(), scanner.getComponent().getClassName());
        // The scan's codedContent goes to the page under scan1; an empty result only toasts,
        // showing empty brackets.
        shadowOf(aty).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("codedContent", "6901234567892"));
        assertEquals("6901234567892", answer(aty, "scan1"));
        shadowOf(aty).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("codedContent", ""));
        assertEquals("注意：扫描结果 [ ] !", ShadowToast.getTextOfLatestToast());

        // Without camera permission, MainAty requests it with code 0. A denial, or an empty result
        // as from an interrupted request, toasts; a grant opens the scanner.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        page(aty, "submitFromCapture", "", "scan2");
        assertEquals(0, shadowOf(aty).getLastRequestedPermission().requestCode);
        aty.onRequestPermissionsResult(0, new String[] {Manifest.permission.CAMERA}, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals("没有打开相机的权限", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        aty.onRequestPermissionsResult(0, new String[0], new int[0]); // an interrupted request
        assertEquals("没有打开相机的权限", ShadowToast.getTextOfLatestToast());
        aty.onRequestPermissionsResult(0, new String[] {Manifest.permission.CAMERA}, new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals(CaptureActivity.class.getName(), shadowOf(aty).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void shareChecksEachFieldThenSharesThePickedPlatform() {
        MainAty aty = start(ALL);
        // Each case drops one field, and the toast names the first missing field in the order
        // title, link, imgUrl, desc.
        String[][] cases = {
                {"{\"link\":\"l\",\"imgUrl\":\"i\",\"desc\":\"d\"}", "分享标题为空"},
                {"{\"title\":\"t\",\"imgUrl\":\"i\",\"desc\":\"d\"}", "分享链接为空"},
                {"{\"title\":\"t\",\"link\":\"l\",\"desc\":\"d\"}", "分享图片路径为空"},
                {"{\"title\":\"t\",\"link\":\"l\",\"imgUrl\":\"i\"}", "分享描述为空"}};
        for (String[] c : cases) {
            page(aty, "submitFromShare", c[0], "share");
            assertEquals(c[1], ShadowToast.getTextOfLatestToast());
        }
        page(aty, "submitFromShare", "{\"title\":\"Vitamin C\",\"link\":\"http://wap.gbhui.com/p/1\","
                + "\"imgUrl\":\"http://wap.gbhui.com/p/1.png\",\"desc\":\"100 tablets\"}", "share");
        // A complete share opens a board of four platforms, with WEIXIN_CIRCLE at index 2. Picking
        // index 1 shares the title, link, description and image URL, and the toast reports that
        // client as not installed.
        AlertDialog board = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(4, board.getListView().getAdapter().getCount());
        assertEquals("WEIXIN_CIRCLE", board.getListView().getAdapter().getItem(2).toString());
        shadowOf(board).clickOnItem(1);
        assertEquals("Vitamin C", ShareAction.lastShared.title);
        assertEquals("http://wap.gbhui.com/p/1", ShareAction.lastShared.url);
        assertEquals("100 tablets", ShareAction.lastShared.description);
        assertEquals("http://wap.gbhui.com/p/1.png", ShareAction.lastShared.thumb.url);
        assertEquals("WEIXIN 分享失败未安装客户端", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void voiceInputTextReachesThePage() throws Exception {
        MainAty aty = start(ALL);
        // IatEnd registers the callback iat that receives the text; IatStart only starts
        // listening, so its own callback id gets no answer.
        page(aty, "submitFromIatEnd", "", "iat");
        page(aty, "submitFromIatStart", "", "ignored");
        SpeechRecognizer recognizer = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        assertNotNull(shadowOf(recognizer).getLastRecognizerIntent());
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList("阿莫西林", "阿莫西")));
        // Of the two candidates, only the first, 阿莫西林, reaches the page.
        shadowOf(recognizer).triggerOnResults(results);
        assertEquals("阿莫西林", answer(aty, "iat"));
    }

    @Test
    public void platformCacheAndAliasBridges() throws Exception {
        MainAty aty = start(ALL);
        // platform answers Android, and clearCache clears both the cache and the history.
        page(aty, "platform", "", "p");
        assertEquals("Android", answer(aty, "p"));
        page(aty, "clearCache", "", "c");
        assertTrue(shadowOf(aty.gbhui_wv).wasClearCacheCalled() && shadowOf(aty.gbhui_wv).wasClearHistoryCalled());
        // user_1001 answers 1, while user 1001, which has a space, answers 0.
        page(aty, "setJpushAlia", "user_1001", "a1");
        assertEquals("1", answer(aty, "a1"));
        page(aty, "setJpushAlia", "user 1001", "a2");
        assertEquals("0", answer(aty, "a2"));
        // An unknown handler still gets an answer: the empty string.
        page(aty, "noSuchJob", "x", "d");
        assertEquals("", answer(aty, "d"));
    }

    @Test
    public void backClosesPanelThenGoesBackThenExitsOnSecondPress() {
        MainAty aty = start(ALL);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // A notification URL opens the X5 panel, so the first Back closes it and shows the content
        // area again.
        app.sendBroadcast(new Intent(MainAty.NOTIFICATION_OPEN_ACTION).putExtra(MainAty.KEY_EXTRAS, "http://wap.gbhui.com/news"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(aty.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertVisible(aty, R.id.webRL, false);
        assertVisible(aty, R.id.contentRL, true);

        aty.gbhui_wv.loadUrl("http://wap.gbhui.com/cart.html");
        // When the web view can go back and is not on HOME, Back calls goBack once.
        shadowOf(aty.gbhui_wv).setCanGoBack(true);
        assertTrue(aty.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(1, shadowOf(aty.gbhui_wv).getGoBackInvocations());

        aty.gbhui_wv.loadUrl(HOME);
        assertTrue(aty.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals("再按一次返回键退出程序", ShadowToast.getTextOfLatestToast());
        // After 2100 ms the exit window has passed, so the next press toasts again instead of
        // exiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        ShadowToast.reset();
        assertTrue(aty.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals("再按一次返回键退出程序", ShadowToast.getTextOfLatestToast());
        // A third press within the window calls System.exit(0). This SecurityManager turns that
        // exit into an exception carrying the status, and it allows every other check so it can be
        // removed afterwards. The activity is already finishing by then.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            aty.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        } catch (SecurityException expected) {
            assertEquals("exit 0", expected.getMessage());
        } finally {
            System.setSecurityManager(null);
        }
        assertTrue(aty.isFinishing());
    }

    @Test
    public void notificationUrlOpensInTheX5Panel() throws Exception {
        MainAty aty = start(ALL);
        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.other";
        shadowOf(app.getPackageManager()).installPackage(other);
        // A broadcast from another package is ignored, as are an empty URL and a plain message, so
        // the panel stays hidden.
        app.createPackageContext(other.packageName, 0).sendBroadcast(
                new Intent(MainAty.NOTIFICATION_OPEN_ACTION).putExtra(MainAty.KEY_EXTRAS, "http://other.example/page"));
        app.sendBroadcast(new Intent(MainAty.NOTIFICATION_OPEN_ACTION).putExtra(MainAty.KEY_EXTRAS, ""));
        app.sendBroadcast(new Intent(MainAty.MESSAGE_RECEIVED_ACTION).putExtra(MainAty.KEY_MESSAGE, "hi"));
        shadowOf(Looper.getMainLooper()).idle();
        assertVisible(aty, R.id.webRL, false);

        // The app's own broadcast with a URL loads it into tbsWebView and swaps the content area
        // for the panel.
        app.sendBroadcast(new Intent(MainAty.NOTIFICATION_OPEN_ACTION).putExtra(MainAty.KEY_EXTRAS, "http://wap.gbhui.com/news"));
        shadowOf(Looper.getMainLooper()).idle();
        assertVisible(aty, R.id.webRL, true);
        assertVisible(aty, R.id.contentRL, false);
        assertEquals("http://wap.gbhui.com/news", shadowOf(aty.tbsWebView).getLastLoadedUrl());
        // The panel's progress bar follows the same rule: shown below 100, hidden at 100.
        shadowOf(aty.tbsWebView).getWebChromeClient().onProgressChanged(aty.tbsWebView, 30);
        assertVisible(aty, R.id.progressBarWeb, true);
        assertEquals(30, aty.progressBarWeb.getProgress());
        shadowOf(aty.tbsWebView).getWebChromeClient().onProgressChanged(aty.tbsWebView, 100);
        assertVisible(aty, R.id.progressBarWeb, false);
    }

    private static String mapText(Intent map) {
        // The activity's only view is the TextView set as the first child of content.
        DemoMapActivity mapAty = Robolectric.buildActivity(DemoMapActivity.class, map).setup().get();
        return ((TextView) ((ViewGroup) mapAty.findViewById(android.R.id.content)).getChildAt(0)).getText().toString();
    }

    @Test
    public void mapScreenShowsTheLastKnownPosition() {
        MainAty aty = start(ALL);
        aty.callMapAty();
        Intent map = shadowOf(aty).getNextStartedActivity();
        assertEquals(DemoMapActivity.class.getName(), map.getComponent().getClassName());
        // With no stored fix on any provider, the screen shows the no-location text.
        assertEquals("暂无定位信息", mapText(map));
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.23);
        fix.setLongitude(121.47);
        // A stored GPS fix of 31.23, 121.47 prints as the two numbers joined by a comma.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        assertEquals("当前位置：31.23,121.47", mapText(map));

        // Without coarse location, callMapAty requests permission with code 2; the result follows
        // grantResults even when the permissions array is empty.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        aty.callMapAty();
        assertEquals(2, shadowOf(aty).getLastRequestedPermission().requestCode);
        aty.onRequestPermissionsResult(2, new String[0], new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals("没有打开地图定位的权限", ShadowToast.getTextOfLatestToast());
        aty.onRequestPermissionsResult(2, new String[0], new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals(DemoMapActivity.class.getName(), shadowOf(aty).getNextStartedActivity().getComponent().getClassName());
    }
}
