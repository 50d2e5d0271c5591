package com.oppo.launcher;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.AttributionSource;
import android.content.ContentProvider;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Process;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

/**
 * Issue 5, job 7: the home screen's snapshot is handed to a caller on the provider's allow-list,
 * and refused to any other.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LauncherFileProviderTest {

    private static Bundle callAs(Launcher launcher, ContentProvider provider, String packageName)
            throws Exception {
        PackageInfo caller = new PackageInfo();
        caller.packageName = packageName;
        caller.applicationInfo = new ApplicationInfo();
        caller.applicationInfo.packageName = packageName;
        caller.applicationInfo.uid = Process.myUid();
        Shadows.shadowOf(launcher.getPackageManager()).installPackage(caller);
        AttributionSource source = new AttributionSource.Builder(Process.myUid())
                .setPackageName(packageName).build();
        return provider.getIContentProvider().call(source,
                LauncherFileProvider.AUTHORITIES_LAUNCHER_FILEPROVIDER,
                "method_getLauncherBitmapInfo", null, new Bundle());
    }

    @Test
    public void theSnapshotGoesToTheWallpaperAppAndNotToOthers() throws Exception {
        Launcher launcher = LauncherStarter.start();
        ContentProvider provider = launcher.getContentResolver()
                .acquireContentProviderClient(LauncherFileProvider.AUTHORITIES_LAUNCHER_FILEPROVIDER)
                .getLocalContentProvider();

        Bundle snapshot = callAs(launcher, provider, "com.coloros.wallpapers");
        assertTrue(snapshot.getBoolean("key_enabled"));
        assertTrue(snapshot.getString("key_launcher_bitmap_normal_image_uri")
                .startsWith("content://com.oppo.launcher.file_provider/"));

        assertNull(callAs(launcher, provider, "com.example.other"));
    }
}
