package com.coloros.quickstep.gesture.touchcontroller;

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
 * Issue 5, job 6, from the start: the user picks gestures in the settings while the launcher
 * runs; the home screen's swipes follow, and a swipe up from the navigation bar that holds
 * brings up recents. (A class of its own: the navigation mode is held once a process.)
 */
@RunWith(RobolectricTestRunner.class)
public class NavigationModeChangeTest {

    private long mTime = SystemClock.uptimeMillis();

    private void touch(BaseDragLayer<?> dragLayer, int action, float x, float y) {
        mTime += 16;
        MotionEvent event = MotionEvent.obtain(mTime, mTime, action, x, y, 0);
        event.setEdgeFlags(Utilities.EDGE_NAV_BAR);
        dragLayer.dispatchTouchEvent(event);
        event.recycle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
    }

    @Test
    public void gesturesPickedWhileTheLauncherRunsTakeTheNavigationBarsSwipes() {
        // The launcher starts with the navigation bar's buttons.
        Settings.Secure.putInt(RuntimeEnvironment.getApplication().getContentResolver(),
                "hide_navigationbar_enable", 0);
        Launcher launcher = LauncherStarter.start();
        Settings.Secure.putInt(RuntimeEnvironment.getApplication().getContentResolver(),
                "hide_navigationbar_enable", 3);
        shadowOf(Looper.getMainLooper()).idle();

        BaseDragLayer<?> dragLayer = launcher.getDragLayer();
        float x = dragLayer.getWidth() / 2f;
        float y = dragLayer.getHeight() - 1;
        touch(dragLayer, MotionEvent.ACTION_DOWN, x, y);
        for (int step = 0; step < 15; step++) {
            y -= 12;
            touch(dragLayer, MotionEvent.ACTION_MOVE, x, y);
        }
        for (int step = 0; step < 10; step++) {
            touch(dragLayer, MotionEvent.ACTION_MOVE, x, y);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        touch(dragLayer, MotionEvent.ACTION_UP, x, y);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertTrue(launcher.getStateManager().isInStableState(LauncherState.OVERVIEW));
    }
}
