/*
 * Checks that an onPause with no earlier onResume is reported once as an error, and that the
 * pairing check then stops.
 */
package com.renrovel.apptrack;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** onResume and onPause out of pairs. */
@RunWith(RobolectricTestRunner.class)
public class AppTrackPairingTest {
    @Rule
    public TrackerRule tracker = new TrackerRule();

    @Test
    public void pauseWithoutResumeIsReportedOnceAndTurnsTheCheckOff() throws Exception {
        Activity activity = tracker.open();
        AppTrack_2704.onPause(activity);
        String error = tracker.next();
        assertTrue(error, error.startsWith("/aerr;A1;2704;*;ERROR_KEY;?"));
        assertTrue(error, error.contains("You don't use onResume and onPause in pairs at android.app.Activity"));

        // A second unpaired pause and a late resume send nothing; the next request read is the
        // event, and assertNoMore shows no further error followed.
        AppTrack_2704.onPause(activity);
        AppTrack_2704.onResume(activity);
        AppTrack_2704.countEvent("after", null);
        assertTrue(tracker.next().startsWith("/aevent;"));
        tracker.assertNoMore();
    }
}
