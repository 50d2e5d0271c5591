/*
 * Checks that a date-change broadcast leads, after a delay, to a "page_counts" event recorded by
 * OplusTrack whose count matches the workspace's child count. The test advances the main looper's
 * clock past the delay, then polls with real sleeps between looper idles rather than relying on
 * one idle.
 */
package com.oppo.NearMeStatistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.oplus.statistics.OplusTrack;
import com.oppo.launcher.Launcher;
import com.oppo.launcher.LauncherStarter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LauncherStatisticsTest {

    /**
     * Returns the first recorded event whose id equals eventId, or null when none does; eventId
     * must not be null, since equals is called on it.
     */
    private static OplusTrack.Event find(String eventId) {
        for (OplusTrack.Event event : OplusTrack.getEvents()) {
            if (eventId.equals(event.eventId)) {
                return event;
            }
        }
        return null;
    }

    @Test
    public void theDailySnapshotReachesTheStatisticsService() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Launcher launcher = LauncherStarter.start();

        // A new day: the snapshot is taken ten to twenty minutes later.
        app.sendBroadcast(new Intent(Intent.ACTION_DATE_CHANGED));
        // Idling 21 minutes of looper time runs any delayed task scheduled within the
        // ten-to-twenty-minute window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(21));
        OplusTrack.Event pages = null;
        // Up to 100 tries with a 20 ms sleep each, about two seconds of real time, before the
        // assertion fails.
        for (int i = 0; i < 100 && pages == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            pages = find("page_counts");
        }
        assertNotNull(pages);
        assertEquals("200582", pages.tag);
        // The event stores count as a string, so the child count is turned into a string before
        // comparing.
        assertEquals(String.valueOf(launcher.getWorkspace().getChildCount()), pages.values.get("count"));
    }
}
