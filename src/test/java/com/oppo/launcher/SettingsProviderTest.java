package com.oppo.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.AttributionSource;
import android.content.ContentResolver;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.os.Bundle;
import android.os.Process;

import com.android.launcher3.LauncherSettings;
import com.android.launcher3.LauncherSettings.Favorites;
import com.android.launcher3.OppoLauncherProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

/**
 * Issue 3, job 2: the settings provider's calls answer the launcher's layout and lock, and its
 * favorites are refused to an app without the permission; they create a mode's tables and tell
 * which exist.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsProviderTest {

    private static final android.net.Uri SETTINGS =
            android.net.Uri.parse("content://" + LauncherSettings.AUTHORITY);

    @Test
    public void callsAnswerTheLayoutAndItsLockAndOtherAppsNeedThePermission() throws Exception {
        Launcher launcher = LauncherStarter.start();
        ContentResolver resolver = launcher.getContentResolver();

        Bundle layout = resolver.call(SETTINGS, "getLayoutSettings", null, null);
        assertTrue(layout.getString("launcher_layout_type").contains("×"));

        Bundle set = new Bundle();
        set.putBoolean(OppoLauncherProvider.IS_LAYOUT_LOCKED, true);
        resolver.call(SETTINGS, OppoLauncherProvider.METHOD_IS_LAYOUT_LOCKED, null, set);
        Bundle get = new Bundle();
        get.putBoolean(OppoLauncherProvider.METHOD_IS_GET, true);
        assertTrue(resolver.call(SETTINGS, OppoLauncherProvider.METHOD_IS_LAYOUT_LOCKED, null, get)
                .getBoolean(OppoLauncherProvider.IS_LAYOUT_LOCKED));

        // The launcher reads its favorites; another app, through the binder, is refused.
        assertNotNull(resolver.query(Favorites.CONTENT_URI, null, null, null, null));
        ProviderInfo info = new ProviderInfo();
        info.authority = LauncherSettings.AUTHORITY;
        OppoLauncherProvider provider = Robolectric.buildContentProvider(OppoLauncherProvider.class)
                .create(info).get();
        PackageInfo otherApp = new PackageInfo();
        otherApp.packageName = "com.example.other";
        otherApp.applicationInfo = new ApplicationInfo();
        otherApp.applicationInfo.packageName = otherApp.packageName;
        otherApp.applicationInfo.uid = Process.myUid();
        Shadows.shadowOf(launcher.getPackageManager()).installPackage(otherApp);
        AttributionSource other = new AttributionSource.Builder(Process.myUid())
                .setPackageName("com.example.other").build();
        assertNull(provider.getIContentProvider().query(other, Favorites.CONTENT_URI, null, null,
                null));
    }

    private static boolean tableExists(ContentResolver resolver, String table) {
        return resolver.call(SETTINGS, OppoLauncherProvider.METHOD_IS_TABLE_EXIST,
                "content://" + LauncherSettings.AUTHORITY + "/" + table, null)
                .getBoolean(OppoLauncherProvider.EXTRA_IS_TABLE_EXIST);
    }

    @Test
    public void callsCreateAModesTablesAndTellWhichExist() {
        ContentResolver resolver = LauncherStarter.start().getContentResolver();

        Bundle mode = resolver.call(SETTINGS, "getLauncherModeSettings", null, null);
        assertEquals(LauncherMode.Standard.getValue(),
                mode.getInt(OppoLauncherProvider.EXTRA_LAUNCHER_MODE_VAULE));
        assertTrue(tableExists(resolver, mode.getString("launcher_table")));

        String simpleTable = new com.oppo.launcher.mode.AbsLauncherMode.Builder(
                RuntimeEnvironment.getApplication()).mode(LauncherMode.Simple).build()
                .itemTableName();
        assertFalse(tableExists(resolver, simpleTable));
        Bundle simple = new Bundle();
        simple.putInt(OppoLauncherProvider.EXTRA_LAUNCHER_MODE_VAULE, LauncherMode.Simple.getValue());
        assertTrue(resolver.call(SETTINGS, OppoLauncherProvider.METHOD_CREATE_SPECIFIC_TABLE_IF_NOT_EXIST,
                null, simple).getBoolean(OppoLauncherProvider.EXTRA_RESULT));
        assertTrue(tableExists(resolver, simpleTable));
        // Without a mode nothing is created.
        assertFalse(resolver.call(SETTINGS, OppoLauncherProvider.METHOD_CREATE_SPECIFIC_TABLE_IF_NOT_EXIST,
                null, new Bundle()).getBoolean(OppoLauncherProvider.EXTRA_RESULT));
    }
}
