package com.oppo.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;

import com.android.launcher3.BubbleTextView;
import com.android.launcher3.ColorAppFilter;
import com.android.launcher3.FastBitmapDrawable;
import com.android.launcher3.InstallShortcutReceiver;
import com.android.launcher3.WorkspaceTest;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Shortcuts that other apps send to the manifest's install shortcut receiver
 * while the launcher runs. A class of its own: ReceiversTest starts the launcher already, and a
 * second start in one process keeps the first one's model.
 */
@RunWith(RobolectricTestRunner.class)
public class InstallShortcutTest {

    @Test
    public void shortcutsSentWhileTheLauncherRunsShowWithTheirNamesAndOpenTheirIntents() {
        // The app store asked to hide the music player.
        Settings.Global.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                ColorAppFilter.HIDE_APP_LIST_KEY, "com.example.music");
        Launcher launcher = LauncherStarter.start();
        List<String> labels = LauncherStarter.labels(launcher.getWorkspace());
        Uri tides = Uri.parse("https://tides.example.com/chart");

        // Two apps ask for shortcuts of their own, a third sends one without a name.
        launcher.sendBroadcast(new Intent(InstallShortcutReceiver.ACTION_INSTALL_SHORTCUT)
                .putExtra(Intent.EXTRA_SHORTCUT_NAME, "Tide Chart")
                .putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(Intent.ACTION_VIEW, tides)));
        launcher.sendBroadcast(new Intent(InstallShortcutReceiver.ACTION_INSTALL_SHORTCUT)
                .putExtra(Intent.EXTRA_SHORTCUT_NAME, "Bus 42")
                .putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://bus.example.com/line/42"))));
        launcher.sendBroadcast(new Intent(InstallShortcutReceiver.ACTION_INSTALL_SHORTCUT)
                .putExtra(Intent.EXTRA_SHORTCUT_NAME, "")
                .putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://nameless.example.com/"))));
        LauncherStarter.finishModelTasks();

        labels.add("Tide Chart");
        labels.add("Bus 42");
        assertEquals(labels, LauncherStarter.labels(launcher.getWorkspace()));
        BubbleTextView tide = (BubbleTextView) launcher.getWorkspace().getFirstMatch(
                (info, v) -> "Tide Chart".equals(String.valueOf(info.title)));
        // An icon is drawn, not the one-pixel placeholder of an item without one.
        assertTrue(((FastBitmapDrawable) tide.getIcon()).getBitmap().getWidth() > 1);
        tide.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(tides, shadowOf(launcher).getNextStartedActivity().getData());

        // The model loads the home screen again from its database, as after a
        // restart; the shortcuts stay and open their intents, the hidden app stays hidden.
        launcher.getModel().forceReload();
        LauncherStarter.settle(launcher);
        assertTrue(LauncherStarter.labels(launcher.getWorkspace()).containsAll(labels));
        assertNull(WorkspaceTest.find(launcher.getDragLayer(), "com.example.music"));
        ((BubbleTextView) launcher.getWorkspace().getFirstMatch(
                (info, v) -> "Tide Chart".equals(String.valueOf(info.title)))).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(tides, shadowOf(launcher).getNextStartedActivity().getData());
    }
}
