/*
 * Checks that two guides show once. The edit mode guide appears on the first entry into
 * TOGGLE_BAR, and GuidePrefUtils remembers that it was shown. The gesture guide appears when a
 * secure setting asks for it, and closing it resets that setting. AppGuideTest shares the
 * package-private helpers: settle runs two seconds of the main looper's simulated time, and
 * windows returns the views recorded by Robolectric's window manager shadow.
 */
package com.oppo.launcher.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import com.android.launcher3.LauncherState;
import com.android.launcher3.states.ColorBaseLauncherState;
import com.oppo.launcher.Launcher;
import com.oppo.launcher.LauncherStarter;
import com.oppo.launcher.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.List;

/**
 * From the start: the guides show on first use and are remembered, so that they
 * show once.
 */
@RunWith(RobolectricTestRunner.class)
public class GuideTest {

    static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** The windows that the launcher has added beside its own. */
    static List<View> windows(Launcher launcher) {
        // The shadow records each view passed to the window manager's addView, so guide windows
        // show up here next to the launcher's own.
        return ((ShadowWindowManagerImpl) Shadow.extract(
                launcher.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    @Test
    public void theEditModeGuideShowsOnTheFirstEntryOnly() {
        Launcher launcher = LauncherStarter.start();
        GuidePageManager guides = launcher.getGuidePageManager();

        // An animated state change; settle runs it to the end before the guide's state is read.
        launcher.getStateManager().goToState(ColorBaseLauncherState.TOGGLE_BAR, true);
        settle();
        assertTrue(guides.isGuideShowing());
        // Back closes the guide and leaves the edit mode open.
        launcher.onBackPressed();
        settle();
        assertFalse(guides.isGuideShowing());
        assertTrue(launcher.isInState(ColorBaseLauncherState.TOGGLE_BAR));
        // The preference reads false once the guide has shown, which keeps it from showing on the
        // later entry below.
        assertFalse(GuidePrefUtils.getShowBatchProcessIconsGuide(launcher));

        // Leaving and re-entering edit mode is the second entry, where the guide must stay hidden.
        launcher.getStateManager().goToState(LauncherState.NORMAL, true);
        settle();
        launcher.getStateManager().goToState(ColorBaseLauncherState.TOGGLE_BAR, true);
        settle();
        assertFalse(guides.isGuideShowing());
    }

    @Test
    public void theGestureGuideShowsWhenTheSettingsAskAndClosingItClearsTheRequest() {
        // The system's settings ask for the guide once the user has picked gestures.
        Settings.Secure.putInt(RuntimeEnvironment.getApplication().getContentResolver(),
                BaseNavGesturesHelper.SHOW_NAVIGATION_GESTURES_GUIDE, 1);
        Launcher launcher = LauncherStarter.start();
        // No settle is needed before this check: the guide counts as showing right after start.
        assertTrue(BaseNavGesturesHelper.isShowing());
        View guide = null;
        for (View view : windows(launcher)) {
            if (view instanceof SlideSlipGuidePage) {
                guide = view;
            }
        }

        guide.findViewById(R.id.close_text).performClick();
        settle();
        assertFalse(BaseNavGesturesHelper.isShowing());
        // Reading with default 0 accepts both a stored 0 and a removed setting as a cleared
        // request.
        assertEquals(0, Settings.Secure.getInt(launcher.getContentResolver(),
                BaseNavGesturesHelper.SHOW_NAVIGATION_GESTURES_GUIDE, 0));
        assertFalse(windows(launcher).contains(guide));
    }
}
