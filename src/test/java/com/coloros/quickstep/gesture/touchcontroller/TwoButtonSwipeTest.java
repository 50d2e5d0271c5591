/*
 * Starts the launcher with two virtual keys and the drawer home mode, feeds a straight upward
 * swipe through the drag layer and checks that the launcher settles in ALL_APPS. The secure
 * settings and the mode preference are written before LauncherModeManager.init and
 * LauncherStarter.start so the launcher starts with them.
 */
package com.coloros.quickstep.gesture.touchcontroller;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;

import com.android.launcher3.LauncherState;
import com.android.launcher3.views.BaseDragLayer;
import com.oppo.launcher.Launcher;
import com.oppo.launcher.LauncherMode;
import com.oppo.launcher.LauncherModeManager;
import com.oppo.launcher.LauncherSharedPrefs;
import com.oppo.launcher.LauncherStarter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * From the start: with the two-button navigation bar and the drawer mode, a swipe
 * up on the home screen opens the drawer.
 */
@RunWith(RobolectricTestRunner.class)
public class TwoButtonSwipeTest {

    @Test
    public void aSwipeUpOnTheHomeScreenOpensTheDrawer() {
        // Virtual keys, back and home only.
        Settings.Secure.putInt(RuntimeEnvironment.getApplication().getContentResolver(),
                "hide_navigationbar_enable", 0);
        Settings.Secure.putInt(RuntimeEnvironment.getApplication().getContentResolver(),
                "settings_navigation_bar_combination", 2);
        // The drawer mode, as the mode settings screen leaves it.
        LauncherSharedPrefs.getLauncherPrefs(RuntimeEnvironment.getApplication()).edit()
                .putInt(LauncherModeManager.LAUNCHER_MODE, LauncherMode.Drawer.getValue()).commit();
        // Initialised after the preference is committed, so the manager reads the drawer mode.
        LauncherModeManager.getInstance().init(RuntimeEnvironment.getApplication());
        Launcher launcher = LauncherStarter.start();
        BaseDragLayer<?> dragLayer = launcher.getDragLayer();
        float x = dragLayer.getWidth() / 2f;
        // The swipe runs at the horizontal centre from 60% to 10% of the height, half the height
        // upward.
        float fromY = dragLayer.getHeight() * 0.6f;
        float toY = dragLayer.getHeight() * 0.1f;

        long time = SystemClock.uptimeMillis();
        // Eleven events 16 ms apart: step 0 is the down, step 10 the up and steps 1 to 9 moves,
        // with y moving linearly; for example step 5 lands at 0.6 - 0.5 × 5/10 = 35% of the
        // height.
        for (int step = 0; step <= 10; step++) {
            time += 16;
            MotionEvent event = MotionEvent.obtain(time, time,
                    step == 0 ? MotionEvent.ACTION_DOWN : step == 10 ? MotionEvent.ACTION_UP
                            : MotionEvent.ACTION_MOVE, x, fromY + (toY - fromY) * step / 10, 0);
            dragLayer.dispatchTouchEvent(event);
            // Each event is recycled after dispatch because the drag layer has already handled it
            // by then.
            event.recycle();
            // Idling 16 ms per event keeps looper time in step with the event times.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        // Two seconds let the swipe's settling animation finish before the stable-state check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertTrue(launcher.getStateManager().isInStableState(LauncherState.ALL_APPS));
    }
}
