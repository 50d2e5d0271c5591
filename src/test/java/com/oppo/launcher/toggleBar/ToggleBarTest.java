package com.oppo.launcher.toggleBar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.android.launcher3.LauncherState;
import com.android.launcher3.states.ColorBaseLauncherState;
import com.oppo.launcher.Launcher;
import com.oppo.launcher.LauncherStarter;
import com.oppo.launcher.toggleBar.state.ToggleBarEffectState;
import com.oppo.launcher.toggleBar.state.ToggleBarMainState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/**
 * Issue 5, job 2, from the start: a HOME intent with state "ToggleBar_effect" opens the edit
 * mode on its effects tab, with its first-use guide; back closes the guide, returns to the edit
 * mode's main list, and then leaves the edit mode.
 */
@RunWith(RobolectricTestRunner.class)
public class ToggleBarTest {

    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void homeIntentOpensTheEditModeOnItsTabAndBackLeavesIt() {
        ActivityController<Launcher> controller = LauncherStarter.start(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME));
        Launcher launcher = controller.get();
        controller.newIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
                .putExtra("state", "ToggleBar_effect"));
        settle();
        assertTrue(launcher.isInState(ColorBaseLauncherState.TOGGLE_BAR));
        ToggleBarManager manager = launcher.getToggleBarManager();
        assertTrue(manager.getTopState() instanceof ToggleBarEffectState);
        assertEquals(View.VISIBLE, manager.getToggleBarView().getVisibility());

        // The first back closes the edit mode's first-use guide; the next goes from the tab to
        // the edit mode's main list, and the last out of the edit mode.
        launcher.onBackPressed();
        settle();
        assertTrue(manager.getTopState() instanceof ToggleBarEffectState);
        launcher.onBackPressed();
        settle();
        assertTrue(manager.getTopState() instanceof ToggleBarMainState);
        assertTrue(launcher.isInState(ColorBaseLauncherState.TOGGLE_BAR));
        launcher.onBackPressed();
        settle();
        assertTrue(launcher.isInState(LauncherState.NORMAL));
    }
}
