package com.oppo.launcher.toggleBar;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ServiceInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.service.wallpaper.WallpaperService;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * Plays the system's live wallpaper picker (com.android.wallpaper.livepicker) for tests: one live
 * wallpaper service, described in the picker's own resources (src/test/livepicker, built into
 * livepicker.apk), as the system lists it to the launcher's edit mode.
 */
public final class LiveWallpaperPickerStandIn {

    public static final String PACKAGE = "com.android.wallpaper.livepicker";
    public static final ComponentName RIPPLES =
            new ComponentName(PACKAGE, PACKAGE + ".RipplesWallpaper");

    private LiveWallpaperPickerStandIn() {
    }

    /** Installs the picker with its service and resources. */
    public static void install() {
        Context context = RuntimeEnvironment.getApplication();
        AssetManager assets = new AssetManager();
        assets.addAssetPath(LiveWallpaperPickerStandIn.class.getClassLoader()
                .getResource("livepicker.apk").getPath());
        Resources resources = new Resources(assets, context.getResources().getDisplayMetrics(),
                context.getResources().getConfiguration());
        ShadowPackageManager pm = shadowOf(context.getPackageManager());
        ServiceInfo service = pm.addServiceIfNotPresent(RIPPLES);
        service.exported = true;
        service.permission = Manifest.permission.BIND_WALLPAPER;
        service.metaData = new Bundle();
        service.metaData.putInt(WallpaperService.SERVICE_META_DATA,
                resources.getIdentifier("ripples", "xml", PACKAGE));
        pm.addIntentFilterForService(RIPPLES, new IntentFilter(WallpaperService.SERVICE_INTERFACE));
        ShadowPackageManager.resources.put(PACKAGE, resources);
    }
}
