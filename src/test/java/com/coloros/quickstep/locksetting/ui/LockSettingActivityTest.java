/*
 * Covers the app lock settings screen from end to end. Two launchable apps are made visible
 * through the shadow package manager and LauncherApps, and LockSettingActivity must list them
 * under the unlocked category, hide its loading view once loaded, and lock an app through
 * ColorLockManager when its switch is clicked. The second test queries
 * RecentTaskSearchIndexablesProvider for the XML resources that settings search indexes, and
 * checks the screen's resource, its title path and the intent that opens it. The lock manager
 * singleton is cleared first so that locks left by other tests do not appear.
 */
package com.coloros.quickstep.locksetting.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.IncrementalStatesInfo;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherActivityInfoInternal;
import android.content.pm.LauncherApps;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.provider.SearchIndexablesContract;
import android.view.View;

import androidx.preference.PreferenceCategory;
import androidx.preference.TwoStatePreference;

import com.color.settingslib.provider.ColorSearchIndexablesContract;
import com.coloros.quickstep.applock.ColorLockManager;
import com.coloros.quickstep.locksetting.RecentTaskSearchIndexablesProvider;

import com.oppo.launcher.LauncherStarter;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class LockSettingActivityTest {

    @Test
    public void listsTheAppsAndASwitchLocksOne() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ReflectionHelpers.setStaticField(ColorLockManager.class, "sInstance", null);
        install(app, "com.example.notes", "Notes");
        install(app, "com.example.camera", "Camera");

        LauncherStarter.serveAthena();
        LockSettingActivity activity = Robolectric.buildActivity(LockSettingActivity.class,
                new Intent(LockSettingActivity.ACTION)).setup().get();
        // The list appears only after settle, which gives work outside the main looper real time
        // as well as draining the looper.
        settle();
        LockSettingFragment fragment = (LockSettingFragment) activity.getSupportFragmentManager()
                .findFragmentById(android.R.id.content);
        // No app is locked yet, so both installed apps are expected under the unlocked category.
        PreferenceCategory unlocked = fragment.findPreference("category_unlock_apps");

        assertTrue(unlocked.isVisible());
        assertEquals(2, unlocked.getPreferenceCount());
        // One switch an app, keyed "package#user", in the order of their names.
        assertEquals("com.example.camera#0", unlocked.getPreference(0).getKey());
        // The loading layout must be gone once the list is shown.
        assertEquals(View.GONE, activity.findViewById(
                com.oppo.launcher.R.id.loading_layout).getVisibility());

        // Camera sorts before Notes, so index 1 is the Notes switch.
        TwoStatePreference notes = (TwoStatePreference) unlocked.getPreference(1);
        // performClick toggles the switch as a tap would and triggers the lock.
        notes.performClick();

        assertTrue(notes.isChecked());
        // Only the clicked app becomes locked; Camera stays unlocked.
        assertTrue(ColorLockManager.getInstance(app).isApplocked("com.example.notes", 0));
        assertFalse(ColorLockManager.getInstance(app).isApplocked("com.example.camera", 0));
    }

    @Test
    public void settingsSearchFindsTheScreen() {
        Application app = RuntimeEnvironment.getApplication();
        // As the manifest declares it: exported, behind READ_SEARCH_INDEXABLES.
        Robolectric.buildContentProvider(RecentTaskSearchIndexablesProvider.class).create();
        // The query names only the XML resource path, with no projection, selection or sort order.
        try (Cursor cursor = app.getContentResolver().query(Uri.parse(
                "content://com.oppo.launcher.recenttask.searchindexables/"
                        + SearchIndexablesContract.INDEXABLES_XML_RES_PATH), null, null, null, null)) {
            // At least one row must come back, and the first row must describe this screen.
            assertTrue(cursor.moveToFirst());
            assertEquals(com.oppo.launcher.R.xml.app_lock_setting, cursor.getInt(
                    cursor.getColumnIndexOrThrow(SearchIndexablesContract.XmlResource.COLUMN_XML_RESID)));
            // The title carries both levels of the screen's path, joined by a semicolon.
            assertEquals("Other settings;Locked apps", cursor.getString(cursor.getColumnIndexOrThrow(
                    ColorSearchIndexablesContract.COLUMN_SCREEN_TITLE)));
            // The action and target class must together lead search results to
            // LockSettingActivity.
            assertEquals(LockSettingActivity.ACTION, cursor.getString(cursor.getColumnIndexOrThrow(
                    SearchIndexablesContract.XmlResource.COLUMN_INTENT_ACTION)));
            assertEquals(LockSettingActivity.class.getName(), cursor.getString(
                    cursor.getColumnIndexOrThrow(
                            SearchIndexablesContract.XmlResource.COLUMN_INTENT_TARGET_CLASS)));
        }
    }

    /**
     * Makes an app visible in two ways: as an exported launcher activity in the package manager,
     * with a MAIN and LAUNCHER filter and the label set on both the activity and its application,
     * and as a LauncherActivityInfo added to the shadow LauncherApps for the current user. Because
     * that user is the process's own, the switch keys take the form "package#0".
     */
    private static void install(Context context, String pkg, String label) {
        ComponentName component = new ComponentName(pkg, pkg + ".MainActivity");
        ActivityInfo info = shadowOf(context.getPackageManager()).addActivityIfNotPresent(component);
        info.nonLocalizedLabel = label;
        info.applicationInfo.nonLocalizedLabel = label;
        info.exported = true;
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(component, filter);
        LauncherActivityInfoInternal internal = new LauncherActivityInfoInternal(info,
                new IncrementalStatesInfo(false, 1f, 0), Process.myUserHandle());
        LauncherActivityInfo activityInfo = ReflectionHelpers.callConstructor(
                LauncherActivityInfo.class, ClassParameter.from(Context.class, context),
                ClassParameter.from(LauncherActivityInfoInternal.class, internal));
        shadowOf(context.getSystemService(LauncherApps.class))
                .addActivity(Process.myUserHandle(), activityInfo);

    }

    /**
     * Forty rounds of idling plus a 25 ms sleep allow about one second of real time; if loading
     * takes longer, the assertions that follow fail.
     */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
    }
}
