/*
 * Calls LauncherFileProvider's getLauncherBitmapInfo method as different caller packages and reads
 * the images behind the URIs it returns. callAs registers the caller package under this process's
 * uid and makes the call with an AttributionSource naming that package. image opens a returned URI
 * for reading and decodes it. The test applies window insets first. It then expects two
 * screen-sized images for the wallpaper app's package, new images after an app lands on the first
 * page, and a null result for an unlisted package.
 */
package com.oppo.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.AttributionSource;
import android.content.ContentProvider;
import android.content.pm.ApplicationInfo;
import android.content.pm.LauncherApps;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Insets;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.os.Process;
import android.view.View;
import android.view.WindowInsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLauncherApps;

/**
 * The home screen's snapshot is handed to a caller on the provider's allow-list,
 * and refused to any other; both its images are written.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LauncherFileProviderTest {

    /**
     * Every caller shares Process.myUid(), so the package name in the AttributionSource is what
     * tells callers apart.
     */
    private static Bundle callAs(Launcher launcher, ContentProvider provider, String packageName)
            throws Exception {
        PackageInfo caller = new PackageInfo();
        caller.packageName = packageName;
        caller.applicationInfo = new ApplicationInfo();
        caller.applicationInfo.packageName = packageName;
        caller.applicationInfo.uid = Process.myUid();
        // Registers the package with Robolectric's package manager under the same uid that the
        // AttributionSource names.
        Shadows.shadowOf(launcher.getPackageManager()).installPackage(caller);
        AttributionSource source = new AttributionSource.Builder(Process.myUid())
                .setPackageName(packageName).build();
        // Going through getIContentProvider lets the AttributionSource be passed in; the result
        // bundle is returned as it comes, null included.
        return provider.getIContentProvider().call(source,
                LauncherFileProvider.AUTHORITIES_LAUNCHER_FILEPROVIDER,
                "method_getLauncherBitmapInfo", null, new Bundle());
    }

    private static Bitmap image(ContentProvider provider, String uri) throws Exception {
        // The descriptor is closed once the bitmap is decoded; the decoded Bitmap does not depend
        // on it.
        try (ParcelFileDescriptor file = provider.openFile(Uri.parse(uri), "r")) {
            return BitmapFactory.decodeFileDescriptor(file.getFileDescriptor());
        }
    }

    @Test
    public void theSnapshotGoesToTheWallpaperAppAndNotToOthers() throws Exception {
        Launcher launcher = LauncherStarter.start();
        // The status and navigation bars: the first page is laid out below the status bar.
        View screen = launcher.getWindow().getDecorView();
        // A top inset of 24 for the status bar and a bottom inset of 48 for the navigation bar;
        // settle then lets the layout follow them.
        screen.dispatchApplyWindowInsets(new WindowInsets.Builder()
                .setSystemWindowInsets(Insets.of(0, 24, 0, 48)).build());
        LauncherStarter.settle(launcher);
        // getLocalContentProvider gives the in-process provider object, so callAs and image can
        // call it directly.
        ContentProvider provider = launcher.getContentResolver()
                .acquireContentProviderClient(LauncherFileProvider.AUTHORITIES_LAUNCHER_FILEPROVIDER)
                .getLocalContentProvider();

        Bundle snapshot = callAs(launcher, provider, "com.coloros.wallpapers");
        // key_enabled set to true marks a call the provider accepted.
        assertTrue(snapshot.getBoolean("key_enabled"));
        assertTrue(snapshot.getString("key_launcher_bitmap_normal_image_uri")
                .startsWith("content://com.oppo.launcher.file_provider/"));
        // Behind the URIs, the normal image and the reserve image of the screen, one under each
        // colour's key.
        String[] keys = {"key_launcher_bitmap_black_color_image_uri",
                "key_launcher_bitmap_white_color_image_uri"};
        Bitmap[] images = new Bitmap[keys.length];
        // Each image must match the decor view's width and height, so the snapshot covers the
        // whole screen.
        for (int i = 0; i < keys.length; i++) {
            images[i] = image(provider, snapshot.getString(keys[i]));
            assertEquals(screen.getWidth(), images[i].getWidth());
            assertEquals(screen.getHeight(), images[i].getHeight());
        }

        // A new app is placed on the first page: the wallpaper app's next call gets both images
        // of the screen anew.
        LauncherStarter.install("com.example.maps", "Maps");
        ((ShadowLauncherApps) Shadow.extract(launcher.getSystemService(LauncherApps.class)))
                .notifyPackageAdded("com.example.maps");
        LauncherStarter.settle(launcher);
        // getChildAt(0) is the first page, so Maps must land there for the images to change.
        assertTrue(LauncherStarter.labels(launcher.getWorkspace().getChildAt(0)).contains("Maps"));
        snapshot = callAs(launcher, provider, "com.coloros.wallpapers");
        for (int i = 0; i < keys.length; i++) {
            // sameAs returning false for each key shows that both images were rendered anew.
            assertFalse(images[i].sameAs(image(provider, snapshot.getString(keys[i]))));
        }

        // An unlisted package gets null instead of a bundle.
        assertNull(callAs(launcher, provider, "com.example.other"));
    }
}
