package com.oppo.launcher;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.android.launcher3.LauncherState;
import com.android.launcher3.states.ColorBaseLauncherState;
import com.oppo.launcher.toggleBar.state.ToggleBarLayoutState;
import com.oppo.launcher.toggleBar.state.ToggleBarMainState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/** Issue 5, job 2: the edit mode, opened on a tab by the HOME intent, and left by back. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditModeTest {

    @Test
    public void homeIntentWithToggleBarStateOpensItsTabAndBackLeavesTheEditMode() {
        ActivityController<Launcher> controller = LauncherStarter.start(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME));
        Launcher launcher = controller.get();

        controller.newIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
                .putExtra("state", "ToggleBar_layout"));
        LauncherStarter.settle(launcher);
        assertSame(ColorBaseLauncherState.TOGGLE_BAR, launcher.getStateManager().getState());
        assertTrue(launcher.getToggleBarManager().getTopState() instanceof ToggleBarLayoutState);

        // On first use the edit mode shows its guide, which back hides first.
        launcher.onBackPressed();
        LauncherStarter.settle(launcher);
        assertTrue(launcher.getToggleBarManager().getTopState() instanceof ToggleBarLayoutState);
        // Back closes the layout tab, then leaves the edit mode from its main tab.
        launcher.onBackPressed();
        LauncherStarter.settle(launcher);
        assertTrue(launcher.getToggleBarManager().getTopState() instanceof ToggleBarMainState);
        launcher.onBackPressed();
        LauncherStarter.settle(launcher);
        assertSame(LauncherState.NORMAL, launcher.getStateManager().getState());
    }
}
