/*
 * call() does the real work. It first checks the context, then handles a URI-revoke request from
 * the three allowed callers, then an optional normal-state check, then a bitmap-info request.
 * Allowed callers get two image URIs built at hotseat alpha 160. Four other listed packages get
 * one image URI built at alpha 255. Each bitmap branch builds the screen bitmap through
 * LauncherBitmapManager, returns the URIs as strings in a Bundle, and grants the calling package
 * read access to each one. The revoke method later withdraws those read grants.
 */
package com.oppo.launcher;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import androidx.core.content.FileProvider;

import com.oppo.launcher.theme.ThemeUtil;
import com.oppo.launcher.wallpaper.LauncherBitmapManager;
import com.oppo.launcher.wallpaper.WallpaperBitmapManager;

/**
 * Hands out launcher screen bitmaps through call(), and serves the image files behind the URIs it
 * hands out, as the FileProvider of its authority. query and getType return null, insert returns
 * null, and update and delete report zero rows.
 */
public class LauncherFileProvider extends FileProvider {
    private static final String TAG = "LauncherFileProvider";
    public static final String AUTHORITIES_LAUNCHER_FILEPROVIDER =
            "com.oppo.launcher.file_provider";
    /**
     * Result key that is false only when the provider has no context, and true after either bitmap
     * branch.
     */
    private static final String KEY_LAUNCHERBITMAP_ENABLED = "key_enabled";
    private static final String KEY_PACKAGE_NAME = "key_package_name";
    private static final String KEY_LAUNCHER_BITMAP_NORMAL_IMAGE_URI = "key_launcher_bitmap_normal_image_uri";
    private static final String KEY_LAUNCHER_BITMAP_WHITE_COLOR_IMAGE_URI = "key_launcher_bitmap_white_color_image_uri";
    private static final String KEY_LAUNCHER_BITMAP_BLACK_COLOR_IMAGE_URI = "key_launcher_bitmap_black_color_image_uri";
    private static final String KEY_LAUNCHER_BITMAP_NORMAL_IMAGE_URI_FOR_THEMESTORE = "key_launcher_bitmap_normal_image_uri_for_themestore";
    private static final String KEY_IS_THEME_TEXTCOLOR_DEFAULT = "key_is_theme_textcolor_default";
    private static final String KEY_IS_WALLPAPERBRIGHT_TEXTCOLOR = "key_is_wallpaperbright_textcolor";
    private static final String KEY_CURRENT_FLIP_FONT = "key_current_flip_font";

    private static final String METHOD_GET_LAUNCHER_BITMAP_INFO =
            "method_getLauncherBitmapInfo";
    private static final String METHOD_SET_LAUNCHER_NORMAL_STATE =
            "method_set_launcher_normal_state";
    /**
     * Reported to callers under KEY_PACKAGE_NAME in both bitmap branches.
     */
    private static final String LAUNCHER_PACKAGE_NAME = "com.oppo.launcher";
    private static final String WALLPAPER_PACKAGE_NAME = "com.coloros.wallpapers";
    private static final String THEMESTORE_PACKAGE_NAME_0 ="com.nearme.themespace";
    private static final String THEMESTORE_PACKAGE_NAME_1 ="com.nearme.themestore";
    private static final String THEMESTORE_PACKAGE_NAME_2 ="com.heytap.themestore";
    private static final String UXDESIGN_PACKAGE_NAME ="com.coloros.uxdesign";
    private static final String WALLPAPER_LIVE_PACKAGE_NAME = "com.android.wallpaper.livepicker";
    private static final String SETTINGS_PKG_NAME = "com.android.settings";

    private static final String METHOD_REVOKE_URI_PERMISSION = "method_revoke_uri_permission";
    private static final String KEY_REVOKE_PERMISSION_URLS = "key_revoke_permission_urls";
    private static final String KEY_REVOKE_PERMISSION_SUCCESS = "key_revoke_permission_success";
    /**
     * Splits the revoke string; for example "a,b" yields two URIs, and each has its read grant
     * revoked.
     */
    private static final String KEY_SEPARATION = ",";


    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        Thread thiz = Thread.currentThread();
        // Only logs whether the query runs on the main thread; no rows are ever returned.
        boolean isMainThread = (thiz == Looper.getMainLooper().getThread());
        DebugLog.d(TAG, "Thread: is main " + isMainThread + ", Thread: " + thiz);
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    /**
     * True for exactly three packages. A null caller gives false because each comparison calls
     * equals on the constant.
     */
    private boolean isAllowCallPackage() {
        String callingPackage = getCallingPackage();
        DebugLog.d(TAG, "call getCallingPackage = " + callingPackage);
        if (WALLPAPER_PACKAGE_NAME.equals(callingPackage) ||
                WALLPAPER_LIVE_PACKAGE_NAME.equals(callingPackage) ||
                SETTINGS_PKG_NAME.equals(callingPackage)) {
            return true;
        }
        return false;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Context context = getContext();
        // Checked before any method dispatch; the caller gets a bundle with the enabled flag set
        // to false.
        if (context == null) {
            DebugLog.e(TAG, "call : context is null.");
            Bundle temp = new Bundle();
            temp.putBoolean(KEY_LAUNCHERBITMAP_ENABLED, false);
            return temp;
        }

        DebugLog.d(TAG, "call, getLauncherFirstbitmap start");
        DebugLog.d(TAG, "call, method = " + method);
        // Callers outside the allowed three do not enter this branch; no later check matches this
        // method name, so they get a null result.
        if(METHOD_REVOKE_URI_PERMISSION.equals(method) && isAllowCallPackage()){
            // Every comma-separated entry is parsed and revoked, and success is reported as true
            // whatever the entries were.
            String uriStr = extras.getString(KEY_REVOKE_PERMISSION_URLS, "");
            String[] uriArr= uriStr.split(KEY_SEPARATION);
            for (int index = 0; index < uriArr.length; index++) {
                Uri imageUri = Uri.parse(uriArr[index]);
                DebugLog.d(TAG, "call, REVOKE_URI_PERMISSION imageUri = " + imageUri);
                context.revokeUriPermission(imageUri,
                        Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            Bundle temp = new Bundle();
            temp.putBoolean(KEY_REVOKE_PERMISSION_SUCCESS, true);
            return temp;
        }

        // Stays null when no branch below matches the method and caller, so such calls return
        // null.
        Bundle temp = null;
        // Runs for any caller. It returns an empty bundle unless the bitmap branch below also
        // matches and replaces it.
        if (METHOD_SET_LAUNCHER_NORMAL_STATE.equals(method)) {
            LauncherBitmapManager.getInstance().checkLauncherStateIsNormal(context);
            temp = new Bundle();
        }
        // Allowed callers take this branch; the else-if below serves the four other listed
        // packages.
        if (METHOD_GET_LAUNCHER_BITMAP_INFO.equals(method) && isAllowCallPackage()) {
            LauncherBitmapManager.LauncherScreenBitmapConfig.Builder builder
                    = new LauncherBitmapManager.LauncherScreenBitmapConfig.Builder();
            Uri blackImageUri = LauncherBitmapManager.getInstance().buildUriByFileName(context,
                    AUTHORITIES_LAUNCHER_FILEPROVIDER,
                    "image/launcher_first_screen_normal_image.jpg");
            Uri whiteImageUri = LauncherBitmapManager.getInstance().buildUriByFileName(context,
                    AUTHORITIES_LAUNCHER_FILEPROVIDER,
                    "image/launcher_first_screen_reserve_image.jpg");
            // Falls back to -1 when there are no extras or the key is absent.
            int currentFlipFont = extras != null ? extras.getInt(KEY_CURRENT_FLIP_FONT, -1) : -1;
            builder.setHotseatAlpha(160)
                    .setNormalFileNameUri(whiteImageUri)
                    .setBlackFileNameUri(blackImageUri)
                    .setCurrentFlipFont(currentFlipFont);
            // The bitmap is built from the config before the result bundle is assembled.
            LauncherBitmapManager.getInstance().buildLauncherBitmap(getContext(),
                    LauncherBitmapManager.LauncherScreenBitmapConfig.create(builder));
            temp = new Bundle();
            temp.putBoolean(KEY_LAUNCHERBITMAP_ENABLED, true);
            temp.putString(KEY_PACKAGE_NAME, LAUNCHER_PACKAGE_NAME);

            boolean isTextColorDefault = ThemeUtil.isThemeTextColorDefault();
            boolean isWallpaperBright = WallpaperBitmapManager.isWallpaperBright();
            DebugLog.d(TAG, "call isThemeTextColorDefault" + isTextColorDefault
                    + ", isWallpaperBright = " + isWallpaperBright + ", currentFlipFont = " + currentFlipFont);
            temp.putBoolean(KEY_IS_THEME_TEXTCOLOR_DEFAULT, isTextColorDefault);
            temp.putBoolean(KEY_IS_WALLPAPERBRIGHT_TEXTCOLOR, isWallpaperBright);
            // The normal-image key always carries whiteImageUri when that URI exists, whatever the
            // wallpaper brightness.
            if (whiteImageUri != null) {
                temp.putString(KEY_LAUNCHER_BITMAP_NORMAL_IMAGE_URI, whiteImageUri.toString());
                if (context != null) {
                    context.grantUriPermission(getCallingPackage(), whiteImageUri,
                            Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
            }
            // For a wallpaper that is not bright, the white key gets whiteImageUri and the black
            // key gets blackImageUri. For a bright wallpaper the two are swapped, so the white key
            // carries blackImageUri. Each URI that is put into the result is also granted for
            // reading to the caller.
            if(!isWallpaperBright){
                if (whiteImageUri != null) {
                    temp.putString(KEY_LAUNCHER_BITMAP_WHITE_COLOR_IMAGE_URI, whiteImageUri.toString());
                    if (context != null) {
                        context.grantUriPermission(getCallingPackage(), whiteImageUri,
                                Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                }
                if (blackImageUri != null) {
                    temp.putString(KEY_LAUNCHER_BITMAP_BLACK_COLOR_IMAGE_URI, blackImageUri.toString());
                    if (context != null) {
                        context.grantUriPermission(getCallingPackage(), blackImageUri,
                                Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                }
            } else {
                if (whiteImageUri != null) {
                    temp.putString(KEY_LAUNCHER_BITMAP_BLACK_COLOR_IMAGE_URI, whiteImageUri.toString());
                    if (context != null) {
                        context.grantUriPermission(getCallingPackage(), whiteImageUri,
                                Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                }
                if (blackImageUri != null) {
                    temp.putString(KEY_LAUNCHER_BITMAP_WHITE_COLOR_IMAGE_URI, blackImageUri.toString());
                    if (context != null) {
                        context.grantUriPermission(getCallingPackage(), blackImageUri,
                                Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                }
            }
        } else if (METHOD_GET_LAUNCHER_BITMAP_INFO.equals(method)
        && (THEMESTORE_PACKAGE_NAME_0.equals(getCallingPackage()) || THEMESTORE_PACKAGE_NAME_1.equals(getCallingPackage())
        || THEMESTORE_PACKAGE_NAME_2.equals(getCallingPackage()) || (UXDESIGN_PACKAGE_NAME.equals(getCallingPackage())))) {
            LauncherBitmapManager.LauncherScreenBitmapConfig.Builder builder
                    = new LauncherBitmapManager.LauncherScreenBitmapConfig.Builder();
            Uri normalImageUri = LauncherBitmapManager.getInstance().buildUriByFileName(context,
                    AUTHORITIES_LAUNCHER_FILEPROVIDER,
                    "image/launcher_first_screen_normal_image_for_themestore.jpg");
            // Uses full alpha 255 and only one URI, without flip font or a second image.
            builder.setHotseatAlpha(255)
                    .setNormalFileNameUri(normalImageUri);
            LauncherBitmapManager.getInstance().buildLauncherBitmap(getContext(),
                    LauncherBitmapManager.LauncherScreenBitmapConfig.create(builder));
            temp = new Bundle();
            temp.putBoolean(KEY_LAUNCHERBITMAP_ENABLED, true);
            temp.putString(KEY_PACKAGE_NAME, LAUNCHER_PACKAGE_NAME);

            boolean isTextColorDefault = ThemeUtil.isThemeTextColorDefault();
            boolean isWallpaperBright = WallpaperBitmapManager.isWallpaperBright();
            DebugLog.d(TAG, "call isThemeTextColorDefault" + isTextColorDefault
                    + ", isWallpaperBright = " + isWallpaperBright);
            temp.putBoolean(KEY_IS_THEME_TEXTCOLOR_DEFAULT, isTextColorDefault);
            temp.putBoolean(KEY_IS_WALLPAPERBRIGHT_TEXTCOLOR, isWallpaperBright);
            if (normalImageUri != null) {
                // Stored under its own key, separate from the keys used by the branch above.
                temp.putString(KEY_LAUNCHER_BITMAP_NORMAL_IMAGE_URI_FOR_THEMESTORE, normalImageUri.toString());
                if (context != null) {
                    context.grantUriPermission(getCallingPackage(), normalImageUri,
                            Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
            }
        }
        DebugLog.d(TAG, "call, getLauncherFirstbitmap finish");
        // May be null; see the default set above.
        return temp;
    }
}
