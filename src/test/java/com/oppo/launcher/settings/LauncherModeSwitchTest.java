/*
 * Holds shared mode-switch steps and one test that cycles modes while the launcher runs. apply
 * drives the mode screen and returns the HOME intent it starts. dock and assertHome read the
 * running launcher's hotseat, workspace and model. The test hands each HOME intent to the running
 * activity through newIntent and settles it before checking. DrawerFirstStartTest reuses apply and
 * assertHome.
 */
package com.oppo.launcher.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;

import com.android.launcher3.WorkspaceTest;
import com.android.launcher3.folder.FolderIcon;
import com.android.launcher3.model.data.ItemInfo;
import com.oppo.launcher.Launcher;
import com.oppo.launcher.LauncherMode;
import com.oppo.launcher.LauncherModeManager;
import com.oppo.launcher.LauncherStarter;
import com.oppo.launcher.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The mode changed on the mode screen while the launcher runs reloads
 * it with the new mode's home screen, each time.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LauncherModeSwitchTest {

    /** Picks the mode's row on the mode screen, applies it and returns the HOME intent it sends. */
    static Intent apply(String modeKey) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        // A fresh settings activity is built on every call, so repeated calls do not share a
        // screen.
        LauncherModeSettingActivity activity = Robolectric.buildActivity(
                LauncherModeSettingActivity.class,
                new Intent("com.oppo.launcher.intent.action.LAUNCHER_MODE_SETTINGS")
                        .setPackage(app.getPackageName())).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        LauncherModelFragment fragment = (LauncherModelFragment) activity
                .getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // The order matters: the row sets the pending mode, apply then opens the confirm dialog,
        // and its positive button starts the switch.
        fragment.findPreference(modeKey).performClick();
        ((Button) fragment.getView().findViewById(R.id.btn_apply)).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE)
                .performClick();
        // Waits up to 200 rounds, each with 20 ms of real sleep for the worker and 200 ms of
        // virtual looper time; if nothing is started in that span, null is returned.
        Intent home = null;
        for (int i = 0; i < 200 && home == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            home = shadowOf(activity).getNextStartedActivity();
        }
        return home;
    }

    /** The titles of the dock's icons. */
    static List<String> dock(Launcher launcher) {
        // Titles follow the child order of the hotseat's container, and each child's tag is read
        // as an ItemInfo with a title.
        ViewGroup icons = launcher.getHotseat().getShortcutsAndWidgets();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < icons.getChildCount(); i++) {
            titles.add(((ItemInfo) icons.getChildAt(i).getTag()).title.toString());
        }
        return titles;
    }

    /** Asserts that the launcher loaded the mode and shows its home screen. */
    static void assertHome(Launcher launcher, LauncherMode mode) {
        // Each mode must end with the same dock of Camera, Gallery and Music in that order, with
        // the four workspace labels present.
        assertEquals(mode, LauncherModeManager.getInstance().getCurLauncherMode());
        assertTrue(launcher.getModel().isModelLoaded());
        assertEquals(List.of("Camera", "Gallery", "Music"), dock(launcher));
        assertTrue(LauncherStarter.labels(launcher.getWorkspace())
                .containsAll(List.of("Clock", "Tools", "Kite", "Oar")));
        // The folder's name is drawn in the labels' colour.
        FolderIcon folder = (FolderIcon) WorkspaceTest.find(launcher.getWorkspace(), "Tools");
        // An alpha of zero would mean the folder name's text is fully transparent.
        assertNotEquals(0, Color.alpha(folder.getFolderName().getCurrentTextColor()));
    }

    @Test
    public void eachModeAppliedWhileTheLauncherRunsShowsItsHomeScreen() throws Exception {
        LauncherStarter.install("com.example.kite", "Kite");
        LauncherStarter.install("com.example.oar", "Oar");
        ActivityController<Launcher> controller = LauncherStarter.start(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME));
        Launcher launcher = controller.get();
        assertHome(launcher, LauncherMode.Standard);

        // keys and modes are parallel arrays. Ending on standard returns to the starting mode, so
        // every mode is entered from a different one.
        String[] keys = {"key_launcher_mode_drawer", "key_launcher_mode_simple",
                "key_launcher_mode_standard"};
        LauncherMode[] modes = {LauncherMode.Drawer, LauncherMode.Simple, LauncherMode.Standard};
        for (int i = 0; i < keys.length; i++) {
            controller.newIntent(apply(keys[i]));
            LauncherStarter.settle(launcher);
            assertHome(launcher, modes[i]);
        }
    }
}
