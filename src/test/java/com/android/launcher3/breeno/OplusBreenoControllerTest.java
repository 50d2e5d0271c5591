/*
 * Installs an in-process assistant service, starts the launcher, and waits until its skills have
 * registered their action ids. It then asks for four actions and checks each effect. One action
 * starts an intent that the test hands back through newIntent to reach the toggle-bar state. The
 * others open the wallpaper settings activity, go to overview, and return to normal after
 * cleaning. The assistant's results list must hold one entry after the first action and four at
 * the end.
 */
package com.android.launcher3.breeno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.android.launcher3.LauncherState;
import com.oppo.launcher.Launcher;

import com.oppo.launcher.LauncherStarter;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class OplusBreenoControllerTest {

    /**
     * Runs twenty rounds of idling, with a real 20 ms sleep between rounds, so work that finishes
     * on other threads has time to post back to the main looper before the next idle.
     */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void theAssistantsSkillsReachTheLauncher() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The assistant is created before the launcher starts, so the bind to its binder pool is
        // already answered when the launcher connects.
        VoiceAssistantStandIn assistant = new VoiceAssistantStandIn(app);
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
                .setComponent(new ComponentName(app, Launcher.class));
        LauncherStarter.serveAthena();
        ActivityController<Launcher> controller = Robolectric.buildActivity(Launcher.class, home).setup();
        Launcher launcher = controller.get();
        LauncherStarter.settle(launcher);
        // The launcher connects its skills five seconds after it starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        settle();
        // A registered GoToRecent shows that the skill registration reached the assistant's action
        // map.
        assertTrue(assistant.actions.keySet().contains("GoToRecent"));

        assertTrue(assistant.ask("ToToggleBarIcon"));
        // The action starts an activity rather than changing state directly. The test delivers
        // that intent to the launcher itself through newIntent.
        Intent toggleBar = shadowOf(app).getNextStartedActivity();
        assertEquals("ToggleBar_icon", toggleBar.getStringExtra("state"));
        controller.newIntent(toggleBar);
        settle();
        assertTrue(launcher.isInState(LauncherState.TOGGLE_BAR));
        assertEquals(1, assistant.results.size());

        assertTrue(assistant.ask("OpenLauncherLockAodPage"));
        assertEquals("com.color.intent.action.WALLPAPER_CATEGORY_SETTINGS",
                shadowOf(app).getNextStartedActivity().getAction());

        // The launcher goes home first so the recents action starts from the normal state.
        launcher.getStateManager().goToState(LauncherState.NORMAL, false);
        assertTrue(assistant.ask("GoToRecent"));
        settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(launcher.isInState(LauncherState.OVERVIEW));

        // Cleaning clears the recent tasks, and recents goes home.
        assertTrue(assistant.ask("LockSetting.Clean"));
        settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(launcher.isInState(LauncherState.NORMAL));
        // One result per action asked, four in all.
        assertEquals(4, assistant.results.size());
    }
}
