/*
 * Saves favorite wallpapers for the pictorial package and reads and writes that package's switch
 * settings. The config methods map three known keys onto system int settings through BaseUtils.
 * Below Android N they also keep the apply switch mirrored as "true" or "false" text in a shared
 * file. setPictorialFavoriteWallpaper saves the bitmap under a timestamped .ppic name and adds
 * that path to the caller's map. It then sends a "path:color:lastModified" record to the pictorial
 * content provider, or, below N when no provider client is available, merges the record into a
 * shared file. One shared instance keeps the context it was first created with.
 */
package com.coloros.wallpapersetter;

import android.content.ContentProviderClient;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PictorialHelper {

    private static final String TAG = "WS.PictorialHelper";
    private static final boolean DEBUG = BaseUtils.DEBUG;

    // pictorial config
    private static final String PICTORIAL_CONFIG_KEY_AUTH_SWITCH = "oppo_cta_update_pictorial";
    /**
     * Passed as the default value when the auth setting is read, so 1 (open) is the fallback.
     */
    private static final int PICTORIAL_CONFIG_KEY_AUTH_SWITCH_DEFAULT_STATE = 1;
    private static final String PICTORIAL_CONFIG_KEY_APPLY_SWITCH = "oppo_pictorial_apply";
    private static final int PICTORIAL_CONFIG_KEY_APPLY_SWITCH_DEFAULT_STATE = 1;
    private static final String PICTORIAL_CONFIG_KEY_AUTO_PLAY_SWITCH = "oppo_pictorial_auto_play";
    private static final int PICTORIAL_CONFIG_KEY_AUTO_PLAY_SWITCH_DEFAULT_STATE = 1;
    /**
     * Text file holding "true" or "false" for the apply switch. It is read and written only below
     * Android N.
     */
    private static final String PICTORIAL_SWITCH_SHARED_PATH = "/data/data/com.coloros.pictorial/files/switch.shared";

    // switch state
    private static final int SWITCH_STATE_CLOSED = 0; // switch is closed
    /**
     * putPictorialIntConfig compares against this value to decide whether "true" or "false" goes
     * into the shared switch file.
     */
    private static final int SWITCH_STATE_OPEN = 1; // switch is open

    private static final String PICTORIAL_PKG_NAME = "com.coloros.pictorial";

    // favoriteInfo, stored as "path:color:lastModified"
    private static final String PICTORIAL_FAVOURITE_KEY = "favoriteInfo";
    private static final String PICTORIAL_FAVORITE_ATTR_PATH = "path";
    private static final String PICTORIAL_FAVORITE_ATTR_COLOR = "color";
    private static final String PICTORIAL_FAVORITE_SHARED_PATH = "/data/data/com.coloros.pictorial/files/favorite.shared";
    private static final String PICTORIAL_FAVORITE_DIR = Environment.getExternalStorageDirectory()
            + File.separator + "ColorOS"
            + File.separator + "Pictorial"
            + File.separator + ".Favorite";

    private static final String PICTORIAL_PPIC_FILE_EXTENSION = ".ppic";

    private static final String PICTORIAL_FAVORITE_SHARED_INFO_CONNECTOR = ":";
    /**
     * Matches one shared-file line: a .ppic path under the favorite dir, an optionally signed
     * colour and digit-only lastModified, for example "<favorite dir>/1000.ppic:-256:789". Lines
     * that do not match are dropped when the file is rewritten.
     */
    private static final String REGEX_FORMAT_FAVORITE_SHARED_INFO_RULE = PICTORIAL_FAVORITE_DIR
            + File.separator + ".+\\" + PICTORIAL_PPIC_FILE_EXTENSION + PICTORIAL_FAVORITE_SHARED_INFO_CONNECTOR
            + "[+-]?[0-9]*" + PICTORIAL_FAVORITE_SHARED_INFO_CONNECTOR + "[0-9]*";

    /**
     * Integer resource name looked up inside the pictorial package to cap how many records the
     * shared favorite file keeps.
     */
    private static final String PICTORIAL_FAVORITE_WALLPAPER_MAX_RES_NAME = "favorite_photos_max_limit";

    private static final Uri PICTORIAL_FAVOURITE_URI = Uri.parse("content://com.coloros.pictorial.data.provider"
            + ".PictorialFavoriteProvider/favorite");

    /**
     * Created on the first getPictorialHelper call. Later calls return this instance and ignore
     * their context argument.
     */
    private static PictorialHelper sHelper = null;

    private Context mContext = null;

    private PictorialHelper(Context context) {
        mContext = context;
    }

    public static PictorialHelper getPictorialHelper(Context context) {
        if (null == sHelper) {
            sHelper = new PictorialHelper(context);
        }
        return sHelper;
    }

    /**
     * Returns 0 for any key other than the three known ones. Before Android N the apply switch is
     * read from the shared file first: "true" gives 1 and "false" leaves 0. Any other text, or a
     * null read, falls back to the system setting with default 1.
     */
    public int getPictorialIntConfig(String key) {
        int result = 0;
        if (key.equals(PICTORIAL_CONFIG_KEY_AUTH_SWITCH)) {
            result = BaseUtils.getSystemIntSettings(mContext, PICTORIAL_CONFIG_KEY_AUTH_SWITCH,
                    PICTORIAL_CONFIG_KEY_AUTH_SWITCH_DEFAULT_STATE);
        } else if (key.equals(PICTORIAL_CONFIG_KEY_APPLY_SWITCH)) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                String content = BaseUtils.readFile(PICTORIAL_SWITCH_SHARED_PATH);
                if (content != null) {
                    if (!content.equals("false")) {
                        if (content.equals("true")) {
                            result = SWITCH_STATE_OPEN;
                        } else {
                            result = BaseUtils.getSystemIntSettings(mContext, PICTORIAL_CONFIG_KEY_APPLY_SWITCH,
                                    PICTORIAL_CONFIG_KEY_APPLY_SWITCH_DEFAULT_STATE);
                        }
                    }
                } else {
                    result = BaseUtils.getSystemIntSettings(mContext, PICTORIAL_CONFIG_KEY_APPLY_SWITCH,
                            PICTORIAL_CONFIG_KEY_APPLY_SWITCH_DEFAULT_STATE);
                }
            } else {
                result = BaseUtils.getSystemIntSettings(mContext, PICTORIAL_CONFIG_KEY_APPLY_SWITCH,
                        PICTORIAL_CONFIG_KEY_APPLY_SWITCH_DEFAULT_STATE);
            }
        } else if (key.equals(PICTORIAL_CONFIG_KEY_AUTO_PLAY_SWITCH)) {
            result = BaseUtils.getSystemIntSettings(mContext, PICTORIAL_CONFIG_KEY_AUTO_PLAY_SWITCH,
                    PICTORIAL_CONFIG_KEY_AUTO_PLAY_SWITCH_DEFAULT_STATE);
        }
        return result;
    }

    /**
     * Writes the system setting for a known key and silently ignores unknown keys. Below N it also
     * refreshes the shared switch file.
     */
    public void putPictorialIntConfig(String key, int value) {
        if (key.equals(PICTORIAL_CONFIG_KEY_AUTH_SWITCH)) {
            BaseUtils.putSystemIntSettings(mContext, PICTORIAL_CONFIG_KEY_AUTH_SWITCH, value);
            // rewrite the shared switch file with its current content
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                String content = BaseUtils.readFile(PICTORIAL_SWITCH_SHARED_PATH);
                // Writes back whatever was read, so the apply switch text in the file is left
                // unchanged while the file itself is rewritten.
                BaseUtils.writeFile(PICTORIAL_SWITCH_SHARED_PATH, content);
            }
        } else if (key.equals(PICTORIAL_CONFIG_KEY_APPLY_SWITCH)) {
            BaseUtils.putSystemIntSettings(mContext, PICTORIAL_CONFIG_KEY_APPLY_SWITCH, value);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                // Only value 1 becomes "true"; 0 or any other number is stored as "false".
                BaseUtils.writeFile(PICTORIAL_SWITCH_SHARED_PATH, value == SWITCH_STATE_OPEN ? "true" : "false");
            }
        } else if (key.equals(PICTORIAL_CONFIG_KEY_AUTO_PLAY_SWITCH)) {
            BaseUtils.putSystemIntSettings(mContext, PICTORIAL_CONFIG_KEY_AUTO_PLAY_SWITCH, value);
            // rewrite the shared switch file with its current content
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                String content = BaseUtils.readFile(PICTORIAL_SWITCH_SHARED_PATH);
                BaseUtils.writeFile(PICTORIAL_SWITCH_SHARED_PATH, content);
            }
        }
    }

    /**
     * store pictorial favorite photo
     *
     * @param path photo's path
     * @param bmp save photo bitmap
     * @param favoriteInfo store colorOS specify information preview more detail by Pictorial
     */
    public void setPictorialFavoriteWallpaper(String path, Bitmap bmp, Map<String, String> favoriteInfo) {
        if (null == bmp) {
            Log.w(TAG, "setPictorialFavoriteWallpaper, bmp is null, just return");
            return;
        }

        // The map must hold at least the color entry; generateFormatString later rejects a record
        // whose path or color is empty.
        if (null == favoriteInfo || favoriteInfo.isEmpty()) {
            Log.w(TAG, "setPictorialFavoriteWallpaper, favoriteInfo is null or has noting, so just return.");
            return;
        }

        // The file name is the current time in milliseconds, e.g. 1000 gives "<favorite
        // dir>/1000.ppic". That path is what generateFormatString later writes into the record.
        String targetPath = PICTORIAL_FAVORITE_DIR + File.separator + System.currentTimeMillis()
                + PICTORIAL_PPIC_FILE_EXTENSION;
        // Mutates the caller's map so that both record writers find the path under the "path" key.
        favoriteInfo.put(PICTORIAL_FAVORITE_ATTR_PATH, targetPath);

        File dir = new File(PICTORIAL_FAVORITE_DIR);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        ContentProviderClient client = null;
        try {
            // The record is written only when saveBitmap reports success; otherwise the method
            // ends without a log.
            if (ImageProcess.saveBitmap(bmp, targetPath)) {
                client = mContext.getContentResolver().acquireContentProviderClient(PICTORIAL_FAVOURITE_URI);
                if (null != client) {
                    if (DEBUG) {
                        Log.d(TAG, "setPictorialFavoriteWallpaper, use addFavoriteWallpaperToCP");
                    }
                    addFavoriteWallpaperToCP(client, favoriteInfo);
                } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    // no content provider available, write the shared file instead
                    if (DEBUG) {
                        Log.d(TAG, "setPictorialFavoriteWallpaper, use addFavoriteWallpaperToFile");
                    }
                    // On Android N and above with no provider client, neither branch runs and no
                    // record is stored.
                    addFavoriteWallpaperToFile(favoriteInfo);
                }
            }
        } catch (Exception ex) {
            Log.e(TAG, "setPictorialFavoriteWallpaper Exception = " + ex);
            if (DEBUG) {
                ex.printStackTrace();
            }
        } finally {
            if (null != client) {
                // Releases the client acquired above, whether or not the provider call threw.
                client.release();
            }
        }
    }

    private Context getPictorialContext() {
        // Context of the pictorial package, used only to read its integer resource.
        return BaseUtils.getRemoteContext(mContext, PICTORIAL_PKG_NAME);
    }

    private void addFavoriteWallpaperToFile(Map<String, String> favoriteInfo) {
        // The record cap comes from the pictorial package's resources rather than from this app.
        int maxCount = BaseUtils.getRemoteIntegerRes(getPictorialContext(), PICTORIAL_FAVORITE_WALLPAPER_MAX_RES_NAME);

        BufferedReader reader = null;
        FileOutputStream writer = null;
        try {
            File file = new File(PICTORIAL_FAVORITE_SHARED_PATH);
            List<String> infos = new ArrayList<>();
            // The shared file must already exist. If it does not, FileReader throws, the catch
            // logs the error, and nothing is written.
            reader = new BufferedReader(new FileReader(file));
            String record = reader.readLine();
            while (record != null) {
                if (record.matches(REGEX_FORMAT_FAVORITE_SHARED_INFO_RULE)) {
                    String[] tmp = record.split(PICTORIAL_FAVORITE_SHARED_INFO_CONNECTOR);

                    File favoriteFile = new File(tmp[0]);
                    // The third field is the lastModified value captured when the record was
                    // created.
                    long lastMod = Long.valueOf(tmp[2]);

                    // A record survives only if its .ppic file still exists, is non-empty, and has
                    // not been modified since the record was written.
                    if (favoriteFile.exists()
                            && favoriteFile.length() != 0
                            && favoriteFile.lastModified() == lastMod) {
                        // records are kept oldest first; once the pictorial max count is reached,
                        // the oldest one is deleted so the new one can be appended to the end
                        infos.add(record + "\n");
                        // Keeps at most maxCount - 1 old records, leaving room for the new one.
                        // With maxCount 3, adding the third valid record makes the size 3 > 2, so
                        // the oldest record and its .ppic file are removed. The file then ends
                        // with at most 3 lines.
                        if (infos.size() > maxCount - 1) {
                            String[] tmpTmp = infos.get(0).split(PICTORIAL_FAVORITE_SHARED_INFO_CONNECTOR);
                            File deletePPicFile = new File(tmpTmp[0]);
                            deletePPicFile.delete();
                            infos.remove(0);
                        }
                    }
                }
                record = reader.readLine();
            }

            // add new record to end
            String value = generateFormatString(favoriteInfo);
            // If no record can be built, the file is not rewritten at all, and stale lines stay in
            // place.
            if (!TextUtils.isEmpty(value)) {
                infos.add(value + "\n");
                // Opens without append, truncating the file, so the filtered list plus the new
                // record replaces its whole content.
                writer = new FileOutputStream(file);
                for (String info : infos) {
                    writer.write(info.getBytes());
                }
            }
        } catch (IOException e) {
            Log.e(TAG, "addFavoriteWallpaperToFile Exception = " + e);
            if (DEBUG) {
                e.printStackTrace();
            }
        } finally {
            // Each stream is closed in its own try, so a failure closing the writer still lets the
            // reader be closed.
            if (null != writer) {
                try {
                    writer.close();
                } catch (IOException e) {
                    Log.e(TAG, "addFavoriteWallpaperToFile close writer Exception = " + e);
                    if (DEBUG) {
                        e.printStackTrace();
                    }
                }
            }

            if (null != reader) {
                try {
                    reader.close();
                } catch (IOException e) {
                    Log.e(TAG, "addFavoriteWallpaperToFile close reader Exception = " + e);
                    if (DEBUG) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Re-checks its inputs because it can be called with a map or client that was not validated
     * here.
     */
    private void addFavoriteWallpaperToCP(ContentProviderClient client, Map<String, String> favoriteInfo) {
        if (null == favoriteInfo || favoriteInfo.isEmpty()) {
            Log.w(TAG, "addFavoriteWallpaperToCP, favoriteInfo is null or has noting, so just return.");
            return;
        }

        if (null == client) {
            Log.w(TAG, "addFavoriteWallpaperToCP, client is null, so just return.");
            return;
        }

        String favoriteInfoStrings = generateFormatString(favoriteInfo);
        if (TextUtils.isEmpty(favoriteInfoStrings)) {
            Log.w(TAG, "addFavoriteWallpaperToCP, can't generate favoriteInfoStrings, so just return.");
            return;
        }

        Bundle extras = new Bundle();
        extras.putString(PictorialHelper.PICTORIAL_FAVOURITE_KEY, favoriteInfoStrings);
        try {
            // The provider method "writeFavoriteWallpaper" receives the record under the
            // "favoriteInfo" extra. Its returned Bundle is ignored, and only RemoteException is
            // caught here.
            client.call("writeFavoriteWallpaper", null, extras);
        } catch (RemoteException ex) {
            Log.e(TAG, "addFavoriteWallpaperToCP, exception ex = " + ex);
        }
    }

    /**
     * Returns null when path or color is missing or empty. Otherwise it builds
     * "path:color:lastModified": for path "/x/5.ppic", colour "-256" and lastModified 789, the
     * result is "/x/5.ppic:-256:789".
     */
    private String generateFormatString(Map<String, String> favoriteInfo) {
        String path = null;
        if (favoriteInfo.containsKey(PICTORIAL_FAVORITE_ATTR_PATH)) {
            path = favoriteInfo.get(PICTORIAL_FAVORITE_ATTR_PATH);
        }
        String color = null;
        if (favoriteInfo.containsKey(PICTORIAL_FAVORITE_ATTR_COLOR)) {
            color = favoriteInfo.get(PICTORIAL_FAVORITE_ATTR_COLOR);
        }

        if (TextUtils.isEmpty(path) || TextUtils.isEmpty(color)) {
            Log.w(TAG, "generateFormatString, color or path can't be null");
            return null;
        }

        // Reads lastModified after saveBitmap has written the file, so the file-cleanup check
        // above can later compare timestamps. File.lastModified gives 0 for a missing file.
        String value = path + PICTORIAL_FAVORITE_SHARED_INFO_CONNECTOR
                + color + PICTORIAL_FAVORITE_SHARED_INFO_CONNECTOR
                + new File(path).lastModified();

        return value;
    }
}
