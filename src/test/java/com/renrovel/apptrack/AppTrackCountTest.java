/*
 * Drives AppTrack_2704's view, click, error, event and recommendation calls against TrackerRule's
 * local TrackerServer and checks the decoded request text by substring. Every test first calls
 * tracker.open() so the app open is counted, then reads requests in send order with
 * tracker.next(), so an unread request would shift what later asserts see. SDK state is static, so
 * a setter used earlier, such as the open URL or the log switch, carries into later calls.
 */
package com.renrovel.apptrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.webkit.WebView;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** The count requests and what the setters leave in them. */
@RunWith(RobolectricTestRunner.class)
public class AppTrackCountTest {
    @Rule
    public TrackerRule tracker = new TrackerRule();

    @Test
    public void viewsClicksAndErrorsCarryTheSettersParameters() throws Exception {
        tracker.open();
        // Two setSku calls accumulate, and the next view lists both, numbered sp_sku1 and sp_sku2,
        // after the order block.
        AppTrack_2704.setSku(Collections.singletonMap("sku", "s1"));
        AppTrack_2704.setSku(Collections.singletonMap("sku", "s2"));
        AppTrack_2704.setOrder(Collections.singletonMap("order", "o1"));
        AppTrack_2704.setOzChannel("store");
        AppTrack_2704.setOzSysParamKV("k", "v");
        AppTrack_2704.countView("cart");
        String view = tracker.next();
        assertTrue(view, view.contains("&cart&"));
        assertTrue(view, view.contains("ozprm=&sp_order1=&order=o1&skulist=&sp_sku1=&sku=s1&sp_sku2=&sku=s2"));
        assertTrue(view, view.contains("&ozch=store&") && view.contains("&k=v&"));
        // The set order goes out with one view only, so the repeat view carries no sp_order.
        AppTrack_2704.countView("cart");
        assertFalse(tracker.next().contains("sp_order"));

        // click numbers run per view; the 101st manual click on one view is not sent
        Set<String> numbers = new HashSet<String>();
        for (int i = 0; i < 101; i++) {
            AppTrack_2704.countClick("cart", "buy");
        }
        for (int i = 0; i < 100; i++) {
            String click = tracker.next();
            assertTrue(click, click.contains("&buy*app_tag*0*0*-*-&"));
            // A click request's number sits between '?' and the first '&'; the set must end with
            // 100 distinct values running from 1 to 100.
            numbers.add(click.substring(click.indexOf('?') + 1, click.indexOf('&')));
        }
        // assertNoMore waits one second to show the 101st click never arrived.
        tracker.assertNoMore();
        assertEquals(100, numbers.size());
        assertTrue(numbers.contains("1") && numbers.contains("100"));

        // ozaid with ozsuid gives ozadtype=1; ozaid alone gives ozadtype=2 and drops ozsuid; no
        // open URL drops the ad fields entirely.
        AppTrack_2704.setOpenUrl("app://open?ozaid=5&ozsuid=ab");
        AppTrack_2704.countView("ad");
        String ad = tracker.next();
        assertTrue(ad, ad.contains("&ozadtype=1") && ad.contains("&ozsuid=ab") && ad.contains("&ozaid=5"));
        AppTrack_2704.setOpenUrl("app://open?ozaid=7");
        AppTrack_2704.countView("ad");
        ad = tracker.next();
        assertTrue(ad, ad.contains("&ozadtype=2") && ad.contains("&ozaid=7"));
        assertFalse(ad, ad.contains("ozsuid"));
        AppTrack_2704.setOpenUrl(null); // started without launch data
        AppTrack_2704.countView("ad");
        assertFalse(tracker.next().contains("ozadtype"));

        // The error request names the last counted view, ad, plus the exception's message and
        // class name.
        AppTrack_2704.countError(Thread.currentThread(), new IllegalStateException("boom"));
        String error = tracker.next();
        assertTrue(error, error.startsWith("/aerr;") && error.contains("&ad&"));
        assertTrue(error, error.contains("ozerrmsg=boom&ozerrtype=java.lang.IllegalStateException"));
    }

    @Test
    public void storedRequestsKeepTheAnswersChecksum() throws Exception {
        Activity activity = tracker.open();
        AppTrack_2704.setStoreRequest(true);
        AppTrack_2704.countView("stored");
        tracker.next();
        // Events now go to loopback port 1, a request the test expects to get no answer.
        SZ_AppTrack.set_EVENT_URL_("http://127.0.0.1:1/aevent;E1;2704;*;EVENT_KEY;");
        AppTrack_2704.countEvent("unsent", null);
        String rows = "";
        // Polls up to 50 times at 100 ms, clearing and re-reading the printed table, until both
        // the answered row (218) and the unanswered row (0) are present.
        for (int i = 0; i < 50 && !(rows.contains("\t218\t") && rows.contains("\t0\t")); i++) {
            Thread.sleep(100);
            ShadowLog.clear();
            AppTrack_2704.printStoredRequest(activity);
            rows = logs();
        }
        assertTrue(rows, rows.contains("The number of requests is:  2"));
        // The answered view's row holds 218 before its loopback URL, while the failed event's row
        // holds 0.
        assertTrue(rows, rows.matches("(?s).*\t218\thttp://127\\.0\\.0\\.1:\\d+/acnt[^\n]*&stored&.*"));
        assertTrue(rows, rows.matches("(?s).*\t0\thttp://127\\.0\\.0\\.1:1/aevent.*"));
        AppTrack_2704.setStoreRequest(false); // the table is this test's database's only
    }

    @Test
    public void pageScriptsCountThroughTheWebView() throws Exception {
        Activity activity = tracker.open();
        WebView webView = new WebView(activity);
        // initWebView registers the page bridge under the name oa_AppTrack.
        AppTrack_2704.initWebView(webView);
        Object bridge = shadowOf(webView).getJavascriptInterface("oa_AppTrack");
        // Arguments are topic, title, params and wt: wt becomes oawt=55, the params follow, and
        // the title becomes oatitle.
        call(bridge, "countView", "home", "Home", "a=1", "55");
        String view = tracker.next();
        assertTrue(view, view.contains("&home&") && view.contains("ozprm=&oawt=55&a=1&&oatitle=Home"));
        // The last argument splits at @^_^@, so 66 becomes oawt and k=v becomes ozClickPrm; the
        // leading & of &b=2 is not doubled.
        call(bridge, "countClick", "home", "Home", "banner", "&b=2", "66@^_^@k=v");
        String click = tracker.next();
        assertTrue(click, click.contains("&banner*app_tag*0*0*-*-&") && click.contains("&ozClickPrm=k=v&"));
        assertTrue(click, click.contains("ozprm=&oawt=66&b=2&oatitle=Home"));
        // Event parameters are appended to the event request as given.
        call(bridge, "countEvent", "signup", "&plan=gold");
        String event = tracker.next();
        assertTrue(event, event.startsWith("/aevent;") && event.contains("&signup&") && event.endsWith("&plan=gold&"));
    }

    @Test
    public void recommendationsComeOnTheCallingThreadOrWithTheHandler() throws Exception {
        tracker.open();
        RecoResult result = new RecoResult();
        result.prodIds = new String[] {"p100", "p300", "nope"};
        result.recoProdNum = 2;
        // With no handler the result is filled before initRecoProducts returns; the unknown
        // product nope gets no entry, and here both lists hold recoProdNum, 2, ids.
        AppTrack_2704.initRecoProducts(result, null);
        assertEquals(1, result.recoStatus);
        assertEquals("p100", result.recoProdResultList.get(0).prodId);
        assertEquals("[p200, p300]", result.recoProdResultList.get(0).recoProdList.toString());
        assertEquals("[p100, p200]", result.recoProdResultList.get(1).recoProdList.toString());

        final Message[] got = new Message[1];
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                got[0] = msg;
            }
        };
        RecoResult unknown = new RecoResult();
        unknown.prodIds = new String[] {"nope"};
        // With a handler the call returns at once and a message arrives later, so the loop idles
        // the main looper for up to five seconds.
        AppTrack_2704.initRecoProducts(unknown, handler);
        for (int i = 0; i < 50 && got[0] == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(got[0] != null);
        // The server answered, marked by serverStatus 1, but nothing was found for nope, so
        // recoStatus stays 0 and the list stays empty.
        assertEquals(1, unknown.serverStatus);
        assertEquals(0, unknown.recoStatus);
        assertTrue(unknown.recoProdResultList.isEmpty());
    }

    @Test
    public void showLogFalseSilencesTheSdk() throws Exception {
        tracker.open();
        // With logging off, counting a view writes nothing under the SZ_AppTrack tag; once logging
        // is back on, the method name and topic are logged, separated by two tabs.
        AppTrack_2704.setShowLog(false);
        ShadowLog.clear();
        AppTrack_2704.countView("quiet");
        tracker.next();
        assertEquals("", logs());
        AppTrack_2704.setShowLog(true);
        AppTrack_2704.countView("loud");
        tracker.next();
        assertTrue(logs().contains("countView\t\tloud"));
    }

    /**
     * Joins every message logged under SZ_AppTrack, LogUtil's tag, one per line.
     */
    private static String logs() {
        StringBuilder text = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SZ_AppTrack")) {
            text.append(item.msg).append('\n');
        }
        return text.toString();
    }

    /**
     * Invokes every public method with this name, using the given strings. setAccessible lets the
     * call through when the bridge class itself is not public. A method of the same name with a
     * different parameter count would make invoke throw.
     */
    private static void call(Object target, String name, String... args) throws Exception {
        for (Method method : target.getClass().getMethods()) {
            if (method.getName().equals(name)) {
                method.setAccessible(true);
                method.invoke(target, (Object[]) args);
            }
        }
    }
}
