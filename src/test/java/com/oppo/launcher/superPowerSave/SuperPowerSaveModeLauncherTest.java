/*
 * Follows super power save mode through its life. Writing the system setting makes the manager
 * close the normal home. The save-mode home then loads a grid, where an empty cell opens the app
 * picker, whose answer adds an app, and an app cell launches its app. Confirming the exit dialog
 * turns the setting off, enables the normal home component, disables the save-mode one and
 * finishes. settle is also used by SuperPowerSaveSelectAppActivityTest.
 */
package com.oppo.launcher.superPowerSave;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.oppo.launcher.LauncherStarter;
import com.oppo.launcher.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SuperPowerSaveModeLauncherTest {
    /**
     * Each round runs pending main-looper work, then sleeps 25 ms of real time so background
     * threads can post results; it does not advance the virtual clock.
     */
    static void settle(int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
    }

    /**
     * Lays the grid out at exactly 1080x1920 so its visible positions get bound holders, then
     * returns the first one with the requested view type. Positions off screen have no holder and
     * are skipped, and null comes back when no laid-out holder has that type.
     */
    private static RecyclerView.ViewHolder cell(RecyclerView grid, int viewType) {
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = grid.findViewHolderForAdapterPosition(i);
            if (holder != null && holder.getItemViewType() == viewType) {
                return holder;
            }
        }
        return null;
    }

    @Test
    public void enteringTheModeClosesHomeAndItsGridAddsLaunchesAndExits() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        com.oppo.launcher.Launcher home = LauncherStarter.start();
        PackageManager pm = app.getPackageManager();
        ComponentName saveHome = new ComponentName(app, SuperPowerSaveModeLauncher.class);
        ComponentName homeComponent = new ComponentName(app, com.oppo.launcher.Launcher.class);

        // The system turns the mode on: the manager follows the setting and closes the home screen.
        Settings.System.putInt(app.getContentResolver(), "super_powersave_launcher_enter", 1);
        // Polls up to 50 rounds, each advancing 100 ms of virtual time and then settling once,
        // until the home activity finishes.
        for (int i = 0; i < 50 && !home.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            settle(1);
        }
        assertTrue(SuperPowerModeManager.getInstance(app).isInSuperPowerMode());
        assertTrue(home.isFinishing());
        // Home started again while the mode is on comes up without crashing.
        Robolectric.buildActivity(com.oppo.launcher.Launcher.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)).setup();
        // The explicit component makes the HOME intent open the save-mode launcher.
        Intent homeIntent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
                .setComponent(saveHome);
        SuperPowerSaveModeLauncher launcher = Robolectric.buildActivity(SuperPowerSaveModeLauncher.class,
                homeIntent).setup().get();
        RecyclerView grid = launcher.findViewById(R.id.super_power_save_apps_grid);
        // The grid fills in the background, so the check waits up to 200 settles for a non-empty
        // adapter.
        for (int i = 0; i < 200 && grid.getAdapter().getItemCount() == 0; i++) {
            settle(1);
        }
        assertEquals(6, grid.getAdapter().getItemCount());

        // An empty cell opens the picker; its answer puts the app into that cell.
        RecyclerView.ViewHolder tip = cell(grid, 1);
        tip.itemView.performClick();
        // The picker is started for a result carrying the clicked cell under CLICK_X and CLICK_Y.
        // Those values are sent back in the answer so the launcher knows which cell to fill.
        ShadowActivity.IntentForResult pick = shadowOf(launcher).getNextStartedActivityForResult();
        assertEquals(SuperPowerSaveModeLauncher.SAVE_MODE_LAUNCHER_REQUEST_CODE, pick.requestCode);
        assertEquals(SuperPowerSaveSelectAppActivity.class.getName(), pick.intent.getComponent().getClassName());
        ComponentName notes = new ComponentName("com.example.notes", "com.example.notes.MainActivity");
        Intent chosen = new Intent()
                .putExtra(SuperPowerSaveModeLauncher.CLICK_APP_INFO_COMPONENT, notes)
                .putExtra(SuperPowerSaveModeLauncher.CLICK_POSITION_X, pick.intent.getIntExtra("CLICK_X", -1))
                .putExtra(SuperPowerSaveModeLauncher.CLICK_POSITION_Y, pick.intent.getIntExtra("CLICK_Y", -1))
                .putExtra(SuperPowerSaveModeLauncher.CLICK_APP_USER_IDENTIFIER, 0);
        // The answer is accepted with SAVE_MODE_SELECT_APP_RESULT_CODE, the same code the picker
        // sets when an app is chosen.
        shadowOf(launcher).receiveResult(pick.intent, SuperPowerSaveModeLauncher.SAVE_MODE_SELECT_APP_RESULT_CODE, chosen);
        settle(2);
        // The chosen app is recorded by package name in the manager's list.
        assertTrue(SuperPowerModeManager.getInstance(app).getSuperPowerList().contains("com.example.notes"));

        // An app cell launches its app.
        RecyclerView.ViewHolder appCell = cell(grid, 0);
        assertNotNull(appCell);
        appCell.itemView.findViewById(R.id.super_power_save_app_icon).performClick();
        // The launch is recorded on the application's shadow, not the activity's.
        Intent launched = shadowOf(app).getNextStartedActivity();
        assertNotNull(launched.getComponent());

        // The exit button asks first; confirming leaves the mode and gives home back.
        launcher.findViewById(R.id.exit).performClick();
        // The confirm dialog has its own view with the exit id; clicking it, not the screen's
        // button, leaves the mode.
        View dialogExit = ShadowDialog.getLatestDialog().findViewById(R.id.exit);
        dialogExit.performClick();
        settle(4);
        // A -1 default would show the setting missing; 0 means exit wrote it off.
        assertEquals(0, Settings.System.getInt(app.getContentResolver(), "super_powersave_launcher_enter", -1));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(homeComponent));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(saveHome));
        assertTrue(launcher.isFinishing());
        assertFalse(SuperPowerModeManager.getInstance(app).isInSuperPowerMode());
    }
}
