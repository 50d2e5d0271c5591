package com.oppo.launcher.downloadApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.LauncherApps;
import android.database.Cursor;
import android.view.View;

import com.android.launcher3.ColorBubbleTextView;
import com.android.launcher3.LauncherSettings;
import com.android.launcher3.icons.BitmapInfo;
import com.android.launcher3.model.data.PromiseAppInfo;
import com.android.launcher3.model.data.WorkspaceItemInfo;
import com.android.launcher3.util.ContentWriter;
import com.oppo.launcher.Launcher;
import com.oppo.launcher.LauncherStarter;
import com.oppo.launcher.layoutArrangement.LayoutUtilsManager;
import com.oppo.launcher.util.PackageChangeUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLauncherApps;

/**
 * A download that the app store reports is shown as a promise icon with its progress, which
 * becomes the app's icon once the app is installed; a store whose signature fails the check
 * cannot add or cancel a download.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DownloadAppsTest {

    private static final String MAPS = "com.example.maps";
    private static final String CHESS = "com.example.chess";

    /**
     * The state that the launcher left when it stopped during a download: the download's row and
     * the app's promise icon on the first page, written as the launcher writes them.
     */
    private static void leaveDownloadInProgress(Context context) {
        ColorPackageInstallInfo download = new ColorPackageInstallInfo("Maps", MAPS,
                InstallState.TYPE_NEW_INSTALLING | InstallState.STATE_DOWNLOADING, 30,
                PackageChangeUtil.getMarketPackage(), null);
        DownloadDatabaseUtil.addDownloadItem(context, download);

        PromiseAppInfo promise = PromiseAppInfo.from(download);
        promise.bitmap = BitmapInfo.fromBitmap(
                DownloadAppUtil.loadIconFromIconPath(context, null, true));
        WorkspaceItemInfo item = promise.makeWorkspaceItem();
        item.container = LauncherSettings.Favorites.CONTAINER_DESKTOP;
        item.screenId = 0;
        item.cellX = 2;
        item.cellY = 1;
        ContentResolver resolver = context.getContentResolver();
        item.id = resolver.call(LauncherSettings.Settings.CONTENT_URI,
                LauncherSettings.Settings.METHOD_NEW_ITEM_ID, null, null)
                .getInt(LauncherSettings.Settings.EXTRA_VALUE);
        ContentWriter writer = new ContentWriter(context);
        item.onAddToDatabase(writer);
        writer.put(LauncherSettings.Favorites._ID, item.id);
        resolver.insert(LauncherSettings.Favorites.CONTENT_URI, writer.getValues(context));
        // That launcher's first start chose the free arrangement, which keeps the cells.
        LayoutUtilsManager.saveIsCompact(context, false);
    }

    private static ColorBubbleTextView mapsIcon(Launcher launcher) {
        View view = launcher.getWorkspace().getScreenWithId(0).getChildAt(2, 1);
        return view instanceof ColorBubbleTextView ? (ColorBubbleTextView) view : null;
    }

    private static int downloadRows(Context context) {
        try (Cursor c = context.getContentResolver().query(
                LauncherSettings.DownloadInfos.CONTENT_URI, null, null, null, null)) {
            return c.getCount();
        }
    }

    @Test
    public void aDownloadShowsItsProgressOnThePromiseIconThatBecomesTheApp() {
        Context context = RuntimeEnvironment.getApplication();
        AppStoreStandIn.install();
        leaveDownloadInProgress(context);

        Launcher launcher = LauncherStarter.start();
        ColorBubbleTextView icon = mapsIcon(launcher);
        assertEquals("Downloading", icon.getText().toString());
        assertTrue(icon.getIcon() instanceof DownloadProgressDrawable);
        assertEquals("Maps, downloading, 30%", String.valueOf(icon.getContentDescription()));

        // A new download needs the store maker's signature, which the stand-in has not.
        try {
            AppStoreStandIn.report(CHESS, "Chess", AppStoreStandIn.STARTED, 10);
            throw new AssertionError("A store with another signature added a download");
        } catch (SecurityException expected) {
            assertNull(DownloadAppsManager.getInstance(context).getDownloadInfoByPkgName(CHESS));
        }
        // So does cancelling one: the download and its promise icon stay.
        try {
            AppStoreStandIn.cancel(MAPS);
            throw new AssertionError("A store with another signature cancelled a download");
        } catch (SecurityException expected) {
            assertNotNull(DownloadAppsManager.getInstance(context).getDownloadInfoByPkgName(MAPS));
            assertEquals(1, downloadRows(context));
        }

        // The store may report the progress of the download that the launcher knows.
        AppStoreStandIn.report(MAPS, "Maps", AppStoreStandIn.STARTED, 60);
        LauncherStarter.settle(launcher);
        assertEquals("Maps, downloading, 60%",
                String.valueOf(mapsIcon(launcher).getContentDescription()));

        // The store installs the app.
        LauncherStarter.install(MAPS, "Maps");
        ShadowLauncherApps launcherApps = Shadow.extract(
                launcher.getSystemService(LauncherApps.class));
        launcherApps.notifyPackageAdded(MAPS);
        LauncherStarter.settle(launcher);
        icon = mapsIcon(launcher);
        WorkspaceItemInfo app = (WorkspaceItemInfo) icon.getTag();
        assertEquals(MAPS + ".MainActivity", app.getTargetComponent().getClassName());
        assertFalse(app.mInstallState.isNonInstalled());
        assertEquals("Maps", icon.getText().toString());
        assertEquals(0, downloadRows(context));
    }
}
