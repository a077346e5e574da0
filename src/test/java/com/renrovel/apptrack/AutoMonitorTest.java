/*
 * Checks automatic monitoring. Once it is enabled, resuming an activity sends a view request with
 * that activity's topic and title. A tap on a view sends a click request naming the view's id and
 * class.
 */
package com.renrovel.apptrack;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Views from the activity callbacks, clicks from SZFrameLayout. */
@RunWith(RobolectricTestRunner.class)
public class AutoMonitorTest {
    @Rule
    public TrackerRule tracker = new TrackerRule();

    @Test
    public void resumedActivityAndTapAreCounted() throws Exception {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).create();
        Activity activity = controller.get();
        Button button = new Button(activity);
        button.setId(4242);
        activity.setContentView(button);
        // Monitoring, topic and title are set before resume, because the view is counted when the
        // activity resumes.
        AppTrack_2704.enableAutoMonitor();
        AppTrack_2704.setActivityTopic(activity, "shelf");
        AppTrack_2704.setActivityTitle(activity, "Shelf");
        AppTrack_2704.countAppOpen(activity);
        // Consumes the app-open request, so the next one read is the view.
        tracker.next();

        controller.start().resume().visible();
        String view = tracker.next();
        assertTrue(view, view.startsWith("/acnt;") && view.contains("&shelf&"));
        assertTrue(view, view.contains("ozprm=&OZMONAUTO&ozfilter=0&&oatitle=Shelf"));

        Rect rect = new Rect();
        button.getGlobalVisibleRect(rect);
        View decor = activity.getWindow().getDecorView();
        long now = SystemClock.uptimeMillis();
        // A down and an up at the button's centre, 50 ms apart and sent through the decor view,
        // form the tap.
        decor.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, rect.centerX(), rect.centerY(), 0));
        decor.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, rect.centerX(), rect.centerY(), 0));
        String click = tracker.next();
        assertTrue(click, click.startsWith("/ajcnt;") && click.contains("&shelf&4242*Button*"));
        // Automatic clicks carry OZMONAUTO and ozfilter and end with the activity title.
        assertTrue(click, click.contains("&OZMONAUTO&ozfilter=") && click.endsWith("&oatitle=Shelf"));
    }
}
