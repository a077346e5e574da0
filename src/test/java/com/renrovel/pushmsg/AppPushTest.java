/*
 * Runs the push path end to end against a local PushServer. The SDK's NotificationService
 * connects, greets with a cu_ line, acknowledges each message with a Get line, posts a
 * notification or calls the set listener, and sends member set and clear lines. line() reads what
 * the server received in order and drops lines with other prefixes, so expected lines must be
 * awaited in the order they were sent.
 */
package com.renrovel.pushmsg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.renrovel.apptrack.AppTrack_2704;
import com.renrovel.apptrack.TrackerRule;
import com.renrovel.util.Constant;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import servers.PushServer;

/** Push messages from the push server, their notification and its click. */
@RunWith(RobolectricTestRunner.class)
public class AppPushTest {
    @Rule
    public TrackerRule tracker = new TrackerRule();

    private PushServer server;

    @Test
    public void pushedMessagesReachListenersOnceAndMembersReachTheServer() throws Exception {
        // There are two free ports, one for pushes and one for member commands, and Constant must
        // point at both before the push service starts.
        server = new PushServer(0, 0);
        Constant.setServerAddr("127.0.0.1");
        Constant.setServerPort(server.getPushPort());
        Constant.setServerCmPort(server.getMemberPort());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BlockingQueue<PushMessage> clicked = new LinkedBlockingQueue<PushMessage>();
        // The click listener collects each message whose notification was tapped.
        AppTrack_2704.setNotificationClickListener(clicked::add);
        AppTrack_2704.startAppPushMsg(activity);
        AppTrack_2704.countAppOpen(activity);
        tracker.next();

        // startAppPushMsg leaves a start request for NotificationService, and the test creates and
        // starts that service itself.
        Intent started = shadowOf(activity.getApplication()).getNextStartedService();
        assertEquals(NotificationService.class.getName(), started.getComponent().getClassName());
        NotificationService service = Robolectric.buildService(NotificationService.class, started).create().startCommand(0, 1).get();
        String hello = line("cu_");
        // The hello names 2704, the push visitor id, and the ANDROID_ID set by TrackerRule.
        assertEquals("cu_2704_" + Constant.getPushVisitorid() + "_9774d56d682e549c", hello);

        // the default listener posts a notification; its click brings the message back
        server.send(message(7, "Sale"));
        assertEquals("Get 2704 7 uid1", line("Get "));
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is posted off the test thread, so this waits up to five seconds.
        for (int i = 0; i < 50 && shadowOf(manager).getAllNotifications().isEmpty(); i++) {
            Thread.sleep(100);
        }
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Sale", shadowOf(notification).getContentTitle());
        // The smallicon field's text resolves to android.R.drawable.star_off.
        assertEquals(android.R.drawable.star_off, notification.getSmallIcon().getResId());
        // Replaying the notification's saved intent into the service delivers what a tap would,
        // and the message reaches the click listener.
        service.onStartCommand(shadowOf(notification.contentIntent).getSavedIntent(), 0, 2);
        PushMessage click = clicked.poll(5, TimeUnit.SECONDS);
        assertEquals(Long.valueOf(7), click.id);
        assertEquals("Sale", click.title);
        assertEquals("p100", click.pushInfo);
        AppTrack_2704.countAppPush(click);
        String pushClick = tracker.next();
        // countAppPush sends a click on topic OZPushTask_7, with the task id and pushInfo as
        // parameters.
        assertTrue(pushClick, pushClick.contains("&OZPushTask_7&PushClick*app_tag*") && pushClick.contains("&ozpushid=7&"));
        assertTrue(pushClick, pushClick.contains("&ozpushpid=p100&"));

        // another listener; the same task and uid again is not handled twice
        BlockingQueue<PushMessage> pushed = new LinkedBlockingQueue<PushMessage>();
        AppTrack_2704.setPushMsgListener(pushed::add);
        // Both copies are acknowledged with a Get line, yet the listener gets only the first; the
        // one-second empty poll shows there was no second delivery.
        server.send(message(8, "News"));
        server.send(message(8, "News"));
        assertEquals("Get 2704 8 uid1", line("Get "));
        assertEquals("Get 2704 8 uid1", line("Get "));
        assertEquals("News", pushed.poll(5, TimeUnit.SECONDS).title);
        assertNull(pushed.poll(1, TimeUnit.SECONDS));

        AppTrack_2704.setOzsru("member 1");
        // The member value is URL-encoded, so its space becomes %20, and the fields are joined by
        // _&_.
        assertEquals("setmu_&_2704_&_member%201_&_" + Constant.getPushVisitorid(), line("setmu"));
        AppTrack_2704.clearOzsru();
        assertEquals("clearmu_&_2704_&_" + Constant.getPushVisitorid(), line("clearmu"));
    }

    /**
     * Builds one push message as JSON; icons are named as class$field strings, and taskId is left
     * unquoted.
     */
    private static String message(long taskId, String title) {
        return "{\"taskId\":" + taskId + ",\"largeicon\":\"android.R$drawable.star_on\",\"smallicon\":\"android.R$drawable.star_off\","
                + "\"ticker\":\"t\",\"title\":\"" + title + "\",\"message\":\"m\",\"extmsg\":\"e\",\"isProdRec\":\"1\","
                + "\"pushInfo\":\"p100\",\"uid\":\"uid1\"}";
    }

    private String line(String prefix) throws Exception {
        // Each poll waits up to ten seconds, and lines that do not match are consumed and dropped.
        for (String line; (line = server.received.poll(10, TimeUnit.SECONDS)) != null; ) {
            if (line.startsWith(prefix)) {
                return line;
            }
        }
        // Fails with a message once the queue has stayed empty for a full wait.
        assertNotNull("the push server got no " + prefix, null);
        return null;
    }
}
