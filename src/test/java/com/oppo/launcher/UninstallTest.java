package com.oppo.launcher;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.launcher3.WorkspaceTest;
import com.android.launcher3.popup.PopupContainerWithArrow;
import com.coloros.deleteview.DeleteView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/**
 * From the start: the long-press menu of an icon offers
 * uninstall; its panel shows the app with the particle view, and confirming runs the particle
 * effect and removes the app.
 */
@RunWith(RobolectricTestRunner.class)
public class UninstallTest {

    /** The clickable view that shows the text, or null. */
    public static View findClickable(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            View item = view;
            while (item != null && !item.hasOnClickListeners()) {
                item = item.getParent() instanceof View ? (View) item.getParent() : null;
            }
            return item;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findClickable(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void longPressMenuUninstallsTheAppAfterTheParticles() {
        Launcher launcher = LauncherStarter.start();
        View clock = WorkspaceTest.find(launcher.getWorkspace(), "com.example.clock");

        assertTrue(clock.performLongClick());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        PopupContainerWithArrow menu = PopupContainerWithArrow.getOpen(launcher);
        assertNotNull(menu);
        View uninstall = findClickable(menu, launcher.getString(R.string.uninstall_action));
        assertNotNull(uninstall);
        launcher.getDragController().cancelDrag();
        uninstall.performClick();
        // The app's lock state is read in the background before the panel shows.
        View root = launcher.getDragLayer();
        DeleteView particles = null;
        for (int i = 0; i < 400 && particles == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            SystemClock.sleep(50);
            particles = (DeleteView) WorkspaceTest.find(root, DeleteView.class);
        }
        assertNotNull(particles);
        // A user's second tap comes more than the half second after the first that a click needs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        root.findViewById(R.id.btn_positive).performClick();
        Object renderer = ReflectionHelpers.getField(particles, "mRenderer");
        assertTrue(ReflectionHelpers.<Boolean>getField(renderer, "mIsStart"));
        // The icon fades, the uninstall runs in the background, and the package's removal takes
        // the icon off the home screen; on a loaded machine that takes longer.
        for (int i = 0; i < 400 && (WorkspaceTest.find(launcher.getWorkspace(), "com.example.clock") != null
                || launcher.getPackageManager().getLaunchIntentForPackage("com.example.clock") != null); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            SystemClock.sleep(50);
        }
        assertNull(launcher.getPackageManager().getLaunchIntentForPackage("com.example.clock"));
        assertNull(WorkspaceTest.find(launcher.getWorkspace(), "com.example.clock"));
    }
}
