package com.oppo.launcher.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.widget.Button;

import androidx.preference.Preference;

import com.oppo.launcher.LauncherMode;
import com.oppo.launcher.LauncherModeManager;
import com.oppo.launcher.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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
        assertEquals(LauncherMode.Standard, LauncherModeManager.getInstance().getCurLauncherMode());
        assertEquals(app.getString(R.string.applied), apply.getText().toString());

        Preference drawer = fragment.findPreference("key_launcher_mode_drawer");
        drawer.performClick();
        assertEquals(app.getString(R.string.apply), apply.getText().toString());

        apply.performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The loading dialog's show starts the switch; it converts the layout on a worker and
        // answers on the main thread, then goes home.
        Intent home = null;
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
}
