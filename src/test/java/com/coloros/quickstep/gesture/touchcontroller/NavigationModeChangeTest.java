package com.coloros.quickstep.gesture.touchcontroller;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;

import com.android.launcher3.LauncherState;
import com.oppo.launcher.Launcher;
import com.oppo.launcher.LauncherStarter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * From the start: the user picks gestures in the settings while the launcher
 * runs; the home screen's swipes follow, and a swipe up from the navigation bar that holds
 * brings up recents. (A class of its own: the navigation mode is held once a process.)
 */
@RunWith(RobolectricTestRunner.class)
public class NavigationModeChangeTest {

    @Test
    public void gesturesPickedWhileTheLauncherRunsTakeTheNavigationBarsSwipes() {
        // The launcher starts with the navigation bar's buttons.
        Settings.Secure.putInt(RuntimeEnvironment.getApplication().getContentResolver(),
                "hide_navigationbar_enable", 0);
        Launcher launcher = LauncherStarter.start();
        Settings.Secure.putInt(RuntimeEnvironment.getApplication().getContentResolver(),
                "hide_navigationbar_enable", 3);
        shadowOf(Looper.getMainLooper()).idle();

        GestureNavigationSwipeTest.swipeUpFromTheNavigationBarAndHold(launcher.getDragLayer());

        assertTrue(launcher.getStateManager().isInStableState(LauncherState.OVERVIEW));
    }
}
