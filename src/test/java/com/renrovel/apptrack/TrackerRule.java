/*
 * Runs a TrackerServer on a free loopback port for each test and aims the five SDK endpoint URLs
 * at it. Requests the server receives are read back in order from its requests queue through
 * next().
 */
package com.renrovel.apptrack;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.provider.Settings;

import com.renrovel.util.Constant;

import java.net.URLDecoder;
import java.util.concurrent.TimeUnit;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import servers.TrackerServer;

/** Starts the tracker stand-in on loopback and points the SDK's URLs at it. */
public class TrackerRule extends ExternalResource {
    public TrackerServer server;

    @Override
    protected void before() throws Exception {
        // a device's id, as every device has one
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        AppTrack_2704.setShowLog(true); // loads AppTrack_2704, which sets its own URLs first
        // Port 0 lets the system pick a free port, and answers come from the catalogue file.
        server = new TrackerServer(0, "stubs/servers/catalogue.txt");
        String base = "http://127.0.0.1:" + server.getPort();
        SZ_AppTrack.set_VIEW_URL_(base + "/acnt;A1;2704;*;VIEW_KEY;");
        SZ_AppTrack.set_CLICK_URL_(base + "/ajcnt;A1;2704;*;CLICK_KEY;");
        SZ_AppTrack.set_EVENT_URL_(base + "/aevent;E1;2704;*;EVENT_KEY;");
        SZ_AppTrack.set_ERROR_URL_(base + "/aerr;A1;2704;*;ERROR_KEY;");
        SZ_AppTrack.set_RECOMMEND_URL(base + "/arec;C1;2704;*;RECOMMEND_KEY;");
    }

    @Override
    protected void after() {
        server.stop();
    }

    /** An activity for which the SDK has counted its open, as at the start of a process. */
    public Activity open() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // An OPEN_TIME of 0 means the SDK has counted no open in this process; later tests reuse
        // that first open and only give the SDK the new context.
        if (SZ_AppTrack.OPEN_TIME == 0) {
            AppTrack_2704.countAppOpen(activity);
            next();
        } else {
            Constant.setContext(activity.getApplicationContext());
        }
        return activity;
    }

    /** The next request, URL-decoded as many times as it takes to read nested values. */
    public String next() throws Exception {
        // The ten-second wait covers requests sent from background threads.
        String raw = server.requests.poll(10, TimeUnit.SECONDS);
        assertNotNull("the tracker got no request", raw);
        return decode(raw);
    }

    public void assertNoMore() throws Exception {
        // A one-second quiet period counts as no more requests.
        assertNull(server.requests.poll(1, TimeUnit.SECONDS));
    }

    static String decode(String s) throws Exception {
        String prev;
        do {
            prev = s;
            // A plus sign is escaped first so it survives as a plus instead of becoming a space.
            // Decoding repeats until nothing changes, so a%2520b becomes a%20b and then a b.
            s = URLDecoder.decode(s.replace("+", "%2B"), "UTF-8");
        } while (!s.equals(prev));
        return s;
    }
}
