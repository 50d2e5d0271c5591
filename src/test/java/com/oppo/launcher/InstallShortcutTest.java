package com.oppo.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.android.launcher3.BubbleTextView;
import com.android.launcher3.FastBitmapDrawable;
import com.android.launcher3.InstallShortcutReceiver;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Issue 17, job 5: shortcuts that other apps send to the manifest's install shortcut receiver
 * while the launcher runs. A class of its own: ReceiversTest starts the launcher already, and a
 * second start in one process keeps the first one's model.
 */
@RunWith(RobolectricTestRunner.class)
public class InstallShortcutTest {

    @Test
    public void shortcutsSentWhileTheLauncherRunsShowWithTheirNamesAndOpenTheirIntents() {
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
    }
}
