/*
 * Drives a swipe on the launcher's first workspace page and checks, through the calls
 * OverlayStandIn records, that the launcher binds the overlay, reports scroll progress, opens and
 * closes it, and forwards pause. Robolectric's bind-service shadow is told to return
 * OverlayStandIn for OverlayProxy's intent before the launcher starts, so the binding made during
 * start reaches it. touch feeds events to the workspace and drains the main looper after each one,
 * so every assertion sees their effects.
 */
package com.oppo.Overlay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.android.launcher3.Workspace;
import com.oppo.launcher.Launcher;
import com.oppo.launcher.LauncherStarter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class OppoLauncherOverlayTest {

    /**
     * All events of one gesture share the down time and a fixed y of 800; only x varies.
     */
    private static void touch(Workspace workspace, int action, long down, float x) {
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, 800, 0);
        workspace.dispatchTouchEvent(event);
        event.recycle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void scrollingPastTheFirstPageDrivesTheMinusOneScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        OverlayStandIn overlay = new OverlayStandIn();
        // This must come before the launcher's start, because the windowAttached assertion relies
        // on the binding made during it.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(OverlayProxy.getIntent(app),
                new ComponentName(OverlayProxy.getOverlayPackageName(), "OverlayService"), overlay);

        ActivityController<Launcher> controller = LauncherStarter.start(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME));
        Launcher launcher = controller.get();
        assertTrue(overlay.calls.contains("windowAttached"));

        // A swipe to the right on the first page pulls the -1 screen in; let go past its start, it opens.
        Workspace workspace = launcher.getWorkspace();
        assertEquals(0, workspace.getCurrentPage());
        long down = SystemClock.uptimeMillis();
        touch(workspace, MotionEvent.ACTION_DOWN, down, 100);
        // Twelve moves from 150 to 700 in steps of 50, after a down at 100: a 600-pixel drag to
        // the right.
        for (int x = 150; x <= 700; x += 50) {
            touch(workspace, MotionEvent.ACTION_MOVE, down, x);
        }
        touch(workspace, MotionEvent.ACTION_UP, down, 700);
        assertTrue(overlay.calls.contains("startScroll"));
        // The last progress reported to the overlay must exceed 0.05.
        assertTrue(overlay.scrolls.get(overlay.scrolls.size() - 1) > 0.05f);
        assertTrue(overlay.calls.contains("endScroll"));
        assertTrue(overlay.calls.contains("openOverlay"));
        // Opening the overlay leaves the launcher in its NORMAL state.
        assertTrue(launcher.isInState(com.android.launcher3.LauncherState.NORMAL));

        // Back closes it.
        launcher.onBackPressed();
        assertTrue(overlay.calls.contains("closeOverlay"));

        // Pausing the activity is expected to forward onPause to the overlay.
        controller.pause();
        assertTrue(overlay.calls.contains("onPause"));
    }
}
