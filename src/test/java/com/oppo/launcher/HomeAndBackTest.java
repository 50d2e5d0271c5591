/*
 * Opens all apps without animation twice, leaving it once through a new HOME intent and once
 * through back, and checks after each exit that the state manager is in NORMAL. settle runs after
 * each exit so the state change has finished before it is checked.
 */
package com.oppo.launcher;

import static org.junit.Assert.assertSame;

import android.content.Intent;

import com.android.launcher3.LauncherState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/** HOME and back bring the launcher from all apps back to its pages. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeAndBackTest {

    /**
     * Used for the start and for newIntent, which gets its own copy.
     */
    private static final Intent HOME =
            new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);

    @Test
    public void homeAndBackLeaveAllApps() {
        ActivityController<Launcher> controller = LauncherStarter.start(HOME);
        Launcher launcher = controller.get();

        // false skips the animation, so the state is ALL_APPS at once, as the next assertion
        // expects.
        launcher.getStateManager().goToState(LauncherState.ALL_APPS, false);
        assertSame(LauncherState.ALL_APPS, launcher.getStateManager().getState());
        controller.newIntent(new Intent(HOME));
        LauncherStarter.settle(launcher);
        assertSame(LauncherState.NORMAL, launcher.getStateManager().getState());

        launcher.getStateManager().goToState(LauncherState.ALL_APPS, false);
        launcher.onBackPressed();
        LauncherStarter.settle(launcher);
        assertSame(LauncherState.NORMAL, launcher.getStateManager().getState());
    }
}
