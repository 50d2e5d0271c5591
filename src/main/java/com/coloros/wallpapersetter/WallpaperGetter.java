/*
 * Serves a lazily created single instance that asks WallpaperFileUtils for the merged wallpaper
 * resources, passing width and height 0, and extracts either the summed version code or the
 * name-ordered file paths. Failures are caught and turned into -1 or null.
 */
package com.coloros.wallpapersetter;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.List;

public class WallpaperGetter {
    private static final String TAG = "WS.WallpaperGetter";
    private static final boolean DEBUG = BaseUtils.DEBUG;

    /**
     * Created on the first getInstance call and reused afterwards, so contexts passed in later
     * calls are ignored.
     */
    private static WallpaperGetter sWallpaperGetter = null;
    private Context mContext = null;

    private WallpaperGetter(Context context) {
        // Keeps the application context rather than the caller's context.
        mContext = context.getApplicationContext();
    }

    public static WallpaperGetter getInstance(Context context) {
        if (sWallpaperGetter == null) {
            sWallpaperGetter = new WallpaperGetter(context);
        }
        return sWallpaperGetter;
    }

    public int getWallpaperVersion() {
        // Stays -1 when no resources are found, the version list is empty, or parsing the number
        // throws.
        int wallpaperVersion = -1;
        try {
            HashMap<String, List<String>> wallpaperResource = WallpaperFileUtils
                    .getWallpaperResource(mContext, 0, 0);
            if (wallpaperResource != null) {
                List<String> list = wallpaperResource.get(WallpaperFileUtils.KEY_VERSION_CODE);
                if ((list != null) && (list.size() > 0)) {
                    wallpaperVersion = Integer.parseInt(list.get(0));
                }
            } else {
                LogUtils.debugW(TAG, "getWallpaperVersion. wallpaperResource null");
                return wallpaperVersion;
            }
            LogUtils.debugW(TAG, "getWallpaperVersion. wallpaperVersion = " + wallpaperVersion);
        } catch (Exception ex) {
            Log.e(TAG, "getWallpaperVersion: " + "e = " + ex);
        }
        return wallpaperVersion;
    }

    /**
     * Returns the name-ordered absolute paths from all wallpaper directories, or null when nothing
     * matched or an exception was thrown.
     */
    public List<String> getWallpaperFiles() {
        List<String> files = null;
        try {
            HashMap<String, List<String>> wallpaperResource = WallpaperFileUtils
                    .getWallpaperResource(mContext, 0, 0);
            if (wallpaperResource != null) {
                files = wallpaperResource.get(WallpaperFileUtils.KEY_WALLPAPER_FILE_PATH);
            } else {
                LogUtils.debugW(TAG, "getWallpaperFiles. wallpaperResource null");
                return files;
            }
            LogUtils.debugW(TAG, "getWallpaperFiles. wallpaperFiles = " + files);
        } catch (Exception ex) {
            Log.e(TAG, "getWallpaperFiles: " + "e = " + ex);
        }
        return files;
    }
}
