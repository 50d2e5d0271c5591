package com.coloros.quickstep.gesture.touchcontroller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;

import com.android.launcher3.LauncherState;
import com.android.launcher3.Utilities;
import com.android.launcher3.views.BaseDragLayer;
import com.oppo.launcher.Launcher;
import com.oppo.launcher.LauncherStarter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * From the start: with gesture navigation, a swipe up from the navigation bar
 * that stops and holds brings up recents.
 */
@RunWith(RobolectricTestRunner.class)
public class GestureNavigationSwipeTest {

    private static void touch(BaseDragLayer<?> dragLayer, long time, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(time, time, action, x, y, 0);
        // The system marks the touches that start on the navigation bar.
        event.setEdgeFlags(Utilities.EDGE_NAV_BAR);
        dragLayer.dispatchTouchEvent(event);
        event.recycle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
    }

    /** A swipe up from the navigation bar that stops and holds, then lets go. */
    static void swipeUpFromTheNavigationBarAndHold(BaseDragLayer<?> dragLayer) {
        long time = SystemClock.uptimeMillis();
        float x = dragLayer.getWidth() / 2f;
        float y = dragLayer.getHeight() - 1;

        touch(dragLayer, time += 16, MotionEvent.ACTION_DOWN, x, y);
        for (int step = 0; step < 15; step++) {
            y -= 12;
            touch(dragLayer, time += 16, MotionEvent.ACTION_MOVE, x, y);
        }
        // The finger stops and holds.
        for (int step = 0; step < 10; step++) {
            touch(dragLayer, time += 16, MotionEvent.ACTION_MOVE, x, y);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        touch(dragLayer, time += 16, MotionEvent.ACTION_UP, x, y);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void aSwipeUpFromTheNavigationBarThatHoldsOpensRecents() {
        // Swipe-side gestures: the navigation bar takes no buttons.
        Settings.Secure.putInt(RuntimeEnvironment.getApplication().getContentResolver(),
                "hide_navigationbar_enable", 3);
        Launcher launcher = LauncherStarter.start();

        swipeUpFromTheNavigationBarAndHold(launcher.getDragLayer());

        assertTrue(launcher.getStateManager().isInStableState(LauncherState.OVERVIEW));
        // The home screen's pull-up is undone under recents.
        assertEquals(0f, launcher.getWorkspace().getTranslationY(), 0.5f);
    }
}
