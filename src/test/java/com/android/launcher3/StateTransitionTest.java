/*
 * Drives StateManager moves and the portrait swipe controller on a started launcher. settle
 * advances the main looper by two seconds so animations end before the assertions. The swipe test
 * replays a DOWN, twenty MOVEs and an UP into PortraitStatesTouchController. A short swipe must
 * leave the launcher in NORMAL with the apps view gone; a long one must end in ALL_APPS.
 */
package com.android.launcher3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.android.launcher3.statemanager.StateManager;
import com.android.launcher3.uioverrides.touchcontrollers.PortraitStatesTouchController;
import com.oppo.launcher.LauncherStarter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StateTransitionTest {

    private static void settle() {
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void animatedMoveEndsInTheTargetStateAndRunsItsCallback() {
        Launcher launcher = LauncherStarter.start();
        StateManager<LauncherState> manager = launcher.getStateManager();
        boolean[] done = new boolean[1];

        // The move is animated, and the callback is expected to have run once settle has let the
        // animation finish.
        manager.goToState(LauncherState.PAGE_PREVIEW, true, () -> done[0] = true);
        settle();

        assertTrue(done[0]);
        assertTrue(manager.isInStableState(LauncherState.PAGE_PREVIEW));
    }

    @Test
    public void swipeUpPastHalfWayGoesToAllAppsAndAShortOneComesBack() {
        Launcher launcher = LauncherStarter.start();
        PortraitStatesTouchController controller = new PortraitStatesTouchController(launcher, false);
        int height = launcher.getDeviceProfile().heightPx;

        // From 90% to 85% of the screen height, an upward drag of only 5%; at a height of 2000
        // that is 1800 to 1700.
        swipe(controller, height * 0.9f, height * 0.85f);
        settle();
        assertSame(LauncherState.NORMAL, launcher.getStateManager().getState());
        assertEquals(View.GONE, launcher.getAppsView().getVisibility());

        // From 90% to 10%, an upward drag of 80% of the height, well past half.
        swipe(controller, height * 0.9f, height * 0.1f);
        settle();
        assertTrue(launcher.getStateManager().isInStableState(LauncherState.ALL_APPS));
        // The drawer has come up over the whole screen.
        assertEquals(View.VISIBLE, launcher.getAppsView().getVisibility());
        // A translation within half a pixel of 0 means the drawer rests at the top of the screen.
        assertEquals(0f, launcher.getAppsView().getTranslationY(), 0.5f);
    }

    /** A slow vertical swipe from {@code fromY} to {@code toY}, in small steps. */
    private static void swipe(PortraitStatesTouchController controller, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        // The DOWN and the MOVEs go through the intercept path so the controller can claim the
        // gesture. The UP goes to onControllerTouchEvent.
        controller.onControllerInterceptTouchEvent(
                MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        int steps = 20;
        for (int i = 1; i <= steps; i++) {
            t += 50;
            // Evenly spaced points: from 1800 to 200 in 20 steps, each move is 80 px and 50 ms
            // after the last.
            float y = fromY + (toY - fromY) * i / steps;
            controller.onControllerInterceptTouchEvent(
                    MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        // The UP comes 500 ms after the last move and at the same point, so the release adds no
        // further distance.
        t += 500;
        MotionEvent up = MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, toY, 0);
        controller.onControllerTouchEvent(up);
    }
}
