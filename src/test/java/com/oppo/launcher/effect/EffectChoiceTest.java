package com.oppo.launcher.effect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.oppo.launcher.Launcher;
import com.oppo.launcher.LauncherSharedPrefs;
import com.oppo.launcher.LauncherStarter;
import com.oppo.launcher.R;
import com.oppo.launcher.effect.agent.CylinderEffectAgent;
import com.oppo.launcher.effect.agent.NormalEffectAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/**
 * From the start: the page effect chosen in the edit mode's effects tab is saved
 * as "desk_effect" and becomes the agent that transforms the workspace's pages as they scroll.
 */
@RunWith(RobolectricTestRunner.class)
public class EffectChoiceTest {

    /** The clickable item of the list that shows the title, or null. */
    private static View findItem(View view, String title) {
        if (view instanceof TextView && title.contentEquals(((TextView) view).getText())) {
            View item = view;
            while (item != null && !item.hasOnClickListeners()) {
                item = (View) item.getParent();
            }
            return item;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findItem(((ViewGroup) view).getChildAt(i), title);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void theChosenEffectIsSavedAndTransformsThePages() {
        ActivityController<Launcher> controller = LauncherStarter.start(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME));
        Launcher launcher = controller.get();
        EffectController effects = ReflectionHelpers.getField(launcher.getWorkspace(),
                "mEffectController");
        // The classic effect is the default on a device without the special effects.
        assertTrue(effects.getEffectAgent() instanceof NormalEffectAgent);

        controller.newIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
                .putExtra("state", "ToggleBar_effect"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        View cylinder = findItem(launcher.getToggleBarManager().getToggleBarView(),
                launcher.getString(R.string.effect_cylinder));
        assertNotNull(cylinder);
        launcher.getWorkspace().insertNewWorkspaceScreen(1);
        cylinder.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));

        assertEquals(launcher.getString(R.string.CylinderCls), LauncherSharedPrefs.getString(
                launcher, "desk_effect", null));
        assertTrue(effects.getEffectAgent() instanceof CylinderEffectAgent);
        // The choice plays at once: the workspace swipes to a neighbour page and back, and the
        // cylinder turns the pages it draws.
        assertTrue(launcher.getWorkspace().isPageInTransition());
    }
}
