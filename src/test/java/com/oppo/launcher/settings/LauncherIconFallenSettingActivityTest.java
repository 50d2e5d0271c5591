/*
 * Drives the icon-fallen settings screen end to end. The test resolves the screen from its action,
 * flips its switch and reads the launcher preference that the switch writes. It then checks that a
 * close broadcast finishes the screen only when the broadcast names this activity.
 */
package com.oppo.launcher.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.color.support.preference.ColorSwitchPreference;
import com.oppo.launcher.LauncherSharedPrefs;
import com.oppo.launcher.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LauncherIconFallenSettingActivityTest {

    @Test
    public void theSwitchWritesThePreferenceAndTheCloseBroadcastFinishesTheScreen() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent("com.oppo.launcher.intent.action.LAUNCHER_ICON_FALLEN")
                .setPackage(app.getPackageName());
        // Setting the package confines resolution to this app, so the assertion below checks the
        // manifest's mapping of the action.
        ResolveInfo entry = app.getPackageManager().resolveActivity(intent, 0);
        assertEquals(LauncherIconFallenSettingActivity.class.getName(), entry.activityInfo.name);

        LauncherIconFallenSettingActivity activity = Robolectric.buildActivity(
                LauncherIconFallenSettingActivity.class, intent).setup().get();
        // Runs the main-thread work that setup posted, so the fragment is in its container before
        // the lookup.
        shadowOf(Looper.getMainLooper()).idle();
        LauncherIconFallenFragment fragment = (LauncherIconFallenFragment) activity
                .getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        ColorSwitchPreference iconFallen = fragment.findPreference("key_launcher_icon_fallen_switch");
        // The switch starts off on a fresh application, so a single click must turn it on.
        assertFalse(iconFallen.isChecked());

        iconFallen.performClick();
        // The key that IconFallenStatesTouchController reads.
        assertTrue(LauncherSharedPrefs.getLauncherPrefs(app).getBoolean(
                LauncherIconFallenFragment.PREF_KEY_ICON_FALLEN_SWITCH, false));

        // A className that does not match this activity must leave it running.
        app.sendBroadcast(new Intent("com.oppo.launcher.intent.action.CLOSE_ACTIVITY")
                .putExtra("className", "another"));
        // Idling delivers the broadcast to receivers on the main looper; without it isFinishing
        // would be read too early.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        // The match is against ComponentName.toString() of this activity, the same string form
        // used here.
        app.sendBroadcast(new Intent("com.oppo.launcher.intent.action.CLOSE_ACTIVITY")
                .putExtra("className", activity.getComponentName().toString()));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
