/*
 * Tests the launcher mode screen two ways. The first test works through its preferences and apply
 * button, following the confirm dialog to the mode change and the HOME intent it starts. The
 * second draws the screen into a bitmap and checks which row's check box shows a mark before and
 * after a touch. modeRow finds a row by its title, drawFrames renders while animations advance,
 * and markDrawn samples the pixels in the middle of a box.
 */
package com.oppo.launcher.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import androidx.preference.Preference;
import androidx.recyclerview.widget.RecyclerView;

import com.oppo.launcher.LauncherMode;
import com.oppo.launcher.LauncherModeManager;
import com.oppo.launcher.R;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LauncherModeSettingActivityTest {

    @Test
    public void choosingDrawerModeAndConfirmingSwitchesTheModeAndGoesHome() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent("com.oppo.launcher.intent.action.LAUNCHER_MODE_SETTINGS")
                .setPackage(app.getPackageName());
        ResolveInfo entry = app.getPackageManager().resolveActivity(intent, 0);
        assertEquals(LauncherModeSettingActivity.class.getName(), entry.activityInfo.name);

        LauncherModeSettingActivity activity = Robolectric.buildActivity(
                LauncherModeSettingActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        LauncherModelFragment fragment = (LauncherModelFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container);
        Button apply = fragment.getView().findViewById(R.id.btn_apply);
        // On a fresh application Standard is current, so the button reads applied until another
        // row is picked.
        assertEquals(LauncherMode.Standard, LauncherModeManager.getInstance().getCurLauncherMode());
        assertEquals(app.getString(R.string.applied), apply.getText().toString());

        Preference drawer = fragment.findPreference("key_launcher_mode_drawer");
        drawer.performClick();
        // Picking a row other than the current mode turns the button back into apply.
        assertEquals(app.getString(R.string.apply), apply.getText().toString());

        // Apply opens a confirm dialog, and only its positive button starts the switch.
        apply.performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The loading dialog's show starts the switch; it converts the layout on a worker and
        // answers on the main thread, then goes home.
        Intent home = null;
        // Polls at most 200 rounds until the activity has started an intent. Each round sleeps 20
        // ms of real time so the worker can progress, then advances the main looper 200 ms of
        // virtual time so its posted answer and the follow-up steps run.
        for (int i = 0; i < 200 && home == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
            home = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals(LauncherMode.Drawer, LauncherModeManager.getInstance().getCurLauncherMode());
        assertEquals(app.getString(R.string.applied), apply.getText().toString());
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertEquals(true, home.hasCategory(Intent.CATEGORY_HOME));
    }

    /**
     * The fixed 411x891 dp screen lays both rows out inside the window, so their box coordinates
     * fall within the drawn bitmap; native graphics make the drawn pixels real.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w411dp-h891dp")
    public void tappingDrawerDrawsTheCheckMarkOnItsRow() {
        Application app = RuntimeEnvironment.getApplication();
        LauncherModeSettingActivity activity = Robolectric.buildActivity(
                LauncherModeSettingActivity.class,
                new Intent("com.oppo.launcher.intent.action.LAUNCHER_MODE_SETTINGS")
                        .setPackage(app.getPackageName())).setup().get();
        View root = activity.getWindow().getDecorView();
        Bitmap screen = drawFrames(root);
        View standard = modeRow(root, app.getString(R.string.standard_mode_title));
        View drawer = modeRow(root, app.getString(R.string.drawer_mode_title));
        // Standard is the current mode, so only its row starts with a mark.
        assertTrue(markDrawn(screen, standard));
        assertFalse(markDrawn(screen, drawer));

        // The tap is a real down and up pair dispatched at the row's centre in window coordinates,
        // so it travels the normal touch path rather than calling performClick.
        int[] at = new int[2];
        drawer.getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        float x = at[0] + drawer.getWidth() / 2f;
        float y = at[1] + drawer.getHeight() / 2f;
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up comes 50 ms after the down, which keeps it a short tap rather than a long press.
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Frames are drawn again so the marks' animation can finish before sampling.
        screen = drawFrames(root);

        assertFalse(markDrawn(screen, standard));
        assertTrue(markDrawn(screen, drawer));
    }

    /** The row of the mode list titled {@code title}. */
    private static View modeRow(View root, String title) {
        // Uses the first view whose text matches the title, then climbs parents until the next
        // parent is the RecyclerView, giving the list's item view for that row.
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, title, View.FIND_VIEWS_WITH_TEXT);
        View view = found.get(0);
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    /**
     * Draws the screen frame by frame for half a second, as the phone does while the marks
     * animate (the host has no surface that draws them), and returns the last frame.
     */
    private static Bitmap drawFrames(View root) {
        // Sized from the root, so the root must already be laid out; setup in the test does that.
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // 30 frames of 16 ms advance about 480 ms of virtual time, drawing after each step.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            root.draw(new Canvas(screen));
        }
        return screen;
    }

    /** Whether the row's mark is drawn: most of its box's middle is painted in colour. */
    private static boolean markDrawn(Bitmap screen, View row) {
        View box = row.findViewById(android.R.id.checkbox);
        int[] at = new int[2];
        box.getLocationInWindow(at);
        int painted = 0;
        int all = 0;
        // Samples only the middle half of the box on each axis, skipping its border. For a 48 px
        // box, x and y run from 12 to 35, giving 576 pixels.
        for (int x = at[0] + box.getWidth() / 4; x < at[0] + box.getWidth() * 3 / 4; x++) {
            for (int y = at[1] + box.getHeight() / 4; y < at[1] + box.getHeight() * 3 / 4; y++) {
                int pixel = screen.getPixel(x, y);
                all++;
                // A pixel counts as painted when its weakest channel is under 200, so white and
                // pale grey do not count.
                if (Math.min(Color.red(pixel), Math.min(Color.green(pixel), Color.blue(pixel))) < 200) {
                    painted++;
                }
            }
        }
        // Requires a strict majority: 289 of 576 pixels passes, 288 fails.
        return painted * 2 > all;
    }
}
