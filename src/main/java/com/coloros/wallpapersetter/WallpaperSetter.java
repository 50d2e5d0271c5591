/*
 * Sets desktop and lock-screen wallpapers and records which wallpaper is current in system
 * settings. On API 24 and later, lock-screen bitmaps go through setWallpaper, which writes a
 * possibly cropped copy to a cache file and streams it into WallpaperManager with flag 2
 * (FLAG_LOCK). On older releases the image is written into the files directory of a context
 * obtained for the lock-screen package, and the "festivel" setting decides whether the previous
 * image is backed up first, so that restoreNormalWallpaper can copy it back later. Names are kept
 * in two settings: "currentwallpaper" holds the lock-screen ID, and KEY_WALLPAPER_SET holds a
 * "desktop;keyguard" pair. The class also reads clock geometry and inflates the clock layout from
 * the lock-screen package's resources, and one shared instance is created on the first
 * getWallpaperSetter call.
 */
package com.coloros.wallpapersetter;

import android.app.WallpaperManager;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class WallpaperSetter {

    /**
     * Scales the clock height limit in getKeyguardColorableTextPositionRect; a limit of 120 px
     * gives a rectangle 180 px tall.
     */
    private static final float EXTENSION_FACTOR = 1.5f;
    /**
     * Both file names resolve inside the lock-screen package's files directory; the backup file
     * holds the image that was in place before a festival wallpaper replaced it.
     */
    private static final String KEYGUARDWALLPAPER = "keyguardwallpaper.png";
    private static final String KEYGUARDWALLPAPER_BACKUP = "keyguardwallpaper_backup.png";
    private static final String KEYGUARD_MANAGE_PKG_NAME = "com.oppo.lockmanager";
    private static final String KEYGUARD_PKG_NAME = "com.android.keyguard";
    /**
     * The value under this key has the form "desktopName;keyguardName" and is written only by
     * setWallpaperName.
     */
    public static final String KEY_WALLPAPER_SET = "current_wallpaper_name";
    private static final String OPPO_KEYGUARD_COLOR = "KeyguardWallpaperTxtColor";
    private static final String SYSTEMUI_PKG_NAME = "com.android.systemui";
    public static final String TIME_DATE_ROOT_LAYOUT_NAME = "keyguard_clock_view";
    public static final int WALLPAPER_INDEX_DESKTOP = 0;
    public static final int WALLPAPER_INDEX_KEYGUARD = 1;
    public static final String TAG_AMPM = "ampm";
    public static final String TAG_DATE = "date";
    public static final String TAG_TIME = "time";
    /**
     * Names containing this separator are replaced with WALLPAPER_IGNORE, because they would break
     * the two-field format.
     */
    public static final String WALLPAPER_SEPARATOR = ";";
    public static final String WALLPAPER_DEFAULT = "default_wallpaper";
    private static final String WALLPAPER_TEMP_NAME_DESKTOP = "wallpaper_desktop";
    private static final String WALLPAPER_TEMP_NAME_KEYGUARD = "wallpaper_keyguard";
    public static final String WALLPAPER_IGNORE = "ignore_wallpaper";
    public static final String WALLPAPER_UNOFFICIAL = "unofficial_wallpaper";
    private static final String TAG = "WS.WallpaperSetter";
    private static final boolean DEBUG = BaseUtils.DEBUG;
    /**
     * Created lazily; the Context of the first caller is the one every later call uses.
     */
    private static WallpaperSetter sWallpaperSetter = null;
    private Context mContext = null;
    private WallpaperManager mWallpaperManager = null;
    /**
     * Set to true only around calls that decode their own bitmap, so the pre-API-24 path recycles
     * that bitmap after saving it; it is reset afterwards so bitmaps passed in by callers are left
     * alone.
     */
    private boolean mNeedRecycle = false;
    /**
     * ID written to "currentwallpaper" when a bitmap is set without an explicit name.
     */
    private static final String UNOFFICIAL_WALLPAPER = "unofficial";

    /**
     * In setWallpaperName, ALL updates both halves of the stored pair, while DESKTOP and KEYGUARD
     * each update one half.
     */
    public enum WallpaperType {
        DESKTOP,
        KEYGUARD,
        ALL;
    }

    private WallpaperSetter(Context context) {
        mContext = context;
        mWallpaperManager = WallpaperManager.getInstance(context);
    }

    /**
     * Only the first call creates the instance; the context argument of every later call is
     * ignored.
     */
    public static WallpaperSetter getWallpaperSetter(Context context) {
        if (sWallpaperSetter == null) {
            sWallpaperSetter = new WallpaperSetter(context);
        }
        return sWallpaperSetter;
    }

    /**
     * IOException is only logged, so the caller gets no signal that the wallpaper was not set.
     */
    public void setDeskWallpaper(int resId) {
        try {
            if (mWallpaperManager != null) {
                Log.i(TAG, "setDeskWallpaper. resid = " + resId);
                mWallpaperManager.setResource(resId);
            }
        } catch (IOException e) {
            Log.e(TAG, "setDeskWallpaper IOException");
        }
    }

    /**
     * Same contract as the resource overload: failures are logged and swallowed.
     */
    public void setDeskWallpaper(Bitmap bmp) {
        try {
            if (mWallpaperManager != null) {
                Log.i(TAG, "setDeskWallpaper. bitmap = " + bmp);
                mWallpaperManager.setBitmap(bmp);
            }
        } catch (IOException e) {
            Log.e(TAG, "setDeskWallpaper IOException");
        }
    }

    /**
     * The bitmap is decoded from this app's resources, so this method owns it and marks it for
     * recycling; the lock-screen ID becomes UNOFFICIAL_WALLPAPER on success.
     */
    public void setKeyguardWallpaper(int resId, boolean isFestivalDay) {
        Bitmap bmp = BitmapFactory.decodeResource(mContext.getResources(), resId);
        mNeedRecycle = true;
        setKeyguardWallpaperBmp(bmp, isFestivalDay, UNOFFICIAL_WALLPAPER);
        mNeedRecycle = false;
    }

    /**
     * Passes the current "currentwallpaper" value back as the ID, so a successful copy leaves the
     * stored name unchanged, and raw resource bytes are copied rather than decoded.
     */
    public void setKeyguardWallpaper(Context remoteContext, int resId, boolean isFestivalDay) {
        mNeedRecycle = true;
        setKeyguardWallpaper(remoteContext, isFestivalDay, resId,
                Settings.System.getString(mContext.getContentResolver(), "currentwallpaper"));
        mNeedRecycle = false;
    }

    /**
     * Same as the two-argument resource overload, but records the caller's name instead of
     * UNOFFICIAL_WALLPAPER.
     */
    public void setKeyguardWallpaper(int resId, boolean isFestivalDay, String wallPaperName) {
        Bitmap bmp = BitmapFactory.decodeResource(mContext.getResources(), resId);
        mNeedRecycle = true;
        setKeyguardWallpaperBmp(bmp, isFestivalDay, wallPaperName);
        mNeedRecycle = false;
    }

    /**
     * The caller keeps ownership of the bitmap; mNeedRecycle stays false, so it is not recycled on
     * the old-API path.
     */
    public void setKeyguardWallpaper(Bitmap bmp, boolean isFestivalDay) {
        setKeyguardWallpaperBmp(bmp, isFestivalDay, UNOFFICIAL_WALLPAPER);
    }

    /**
     * Decodes the drawable itself, so the bitmap is marked for recycling while it is being saved.
     */
    public void setKeyguardWallpaperRes(int drawableId, boolean festival) {
        Bitmap bmp = BitmapFactory.decodeResource(mContext.getResources(), drawableId);
        mNeedRecycle = true;
        setKeyguardWallpaperBmp(bmp, festival, UNOFFICIAL_WALLPAPER);
        mNeedRecycle = false;
    }

    public void setKeyguardWallpaper ( Bitmap wallpaper, boolean isFestivalDay,
            boolean needRecycleBitmap ){
            setKeyguardWallpaperBmp(wallpaper, isFestivalDay, UNOFFICIAL_WALLPAPER, needRecycleBitmap);
        }

    /**
     * Public entry for callers that pass their own name; it forwards with the recycle argument set
     * to true.
     */
    public void setKeyguardWallpaperBmp(Bitmap bmp, boolean isFestivalDay, String wallPaperName) {
        setKeyguardWallpaperBmp(bmp, isFestivalDay, wallPaperName, true);
    }

    /**
     * A null bitmap returns before any setting changes. From API 24 the work is handed to
     * setWallpaper with which = 2 (FLAG_LOCK), which skips the festival backup logic and file copy
     * below entirely.
     */
    private void setKeyguardWallpaperBmp(Bitmap bmp, boolean isFestivalDay, String wallPaperName,
            boolean needRecycleBitmap) {
        if (bmp == null) {
            Log.w(TAG, "setKeyguardWallpaperBmp bitmap = null");
            return;
        }
        if (Build.VERSION.SDK_INT >= 24) {
            setWallpaper(mContext, bmp, 2);
            return;
        }
        boolean isSucess = true;
        Context remoteContext = getKeyguardManagerContext();
        // "festivel" holds the previous state. Case by case: stored 0 with a new festival image
        // backs up the current file before it is overwritten; stored 1 with a normal image empties
        // the backup; 1 with another festival image keeps the first backup; 0 with a normal image
        // does nothing.
        int isFestivalDayFlag = Settings.System.getInt(mContext.getContentResolver(), "festivel",
                0);
        if (DEBUG) {
            Log.d(TAG, "setKeyguardWallpaperBmp isFestivalDay = " + isFestivalDayFlag);
            Log.d(TAG, "setKeyguardWallpaperBmp isFestival = " + isFestivalDay);
        }
        if (isFestivalDayFlag == 0) {
            if (isFestivalDay) {
                backupWallpaperFile();
            }
        } else if (!isFestivalDay) {
            deleteWallpaperFile(KEYGUARDWALLPAPER_BACKUP);
        }
        // The new flag is stored before the remote context is checked, so it changes even when no
        // file is written below.
        Settings.System.putInt(mContext.getContentResolver(), "festivel", isFestivalDay ? 1 : 0);
        File file = null;
        if (remoteContext != null) {
            file = remoteContext.getFilesDir();
        }
        if (DEBUG) {
            Log.d(TAG, "setKeyguardWallpaperBmp file = " + file);
        }
        // Without a lock-screen package context, nothing is written and the name stays as it was.
        if (file == null) {
            return;
        }
        try {
            // Reached only below API 24, so saveBitmap stores the bitmap uncropped; a failed save
            // throws IllegalStateException, which is caught here and clears isSucess.
            saveBitmap(remoteContext, bmp,
                    remoteContext.getFileStreamPath(KEYGUARDWALLPAPER).getPath(),
                    2);
            // Recycled only after a successful save, and only when an overload that decoded the
            // bitmap itself set the flag.
            if (mNeedRecycle) {
                bmp.recycle();
            }
        } catch (Exception e) {
            Log.e(TAG, "setKeyguardWallpaperBmp Exception");
            isSucess = false;
        }
        if (DEBUG) {
            Log.d(TAG, "setKeyguardWallpaperBmp isSucess  = " + isSucess);
        }
        // The name is recorded only after the image was written.
        if (isSucess) {
            updateWallpaperName(remoteContext, wallPaperName);
        }
    }

    /**
     * Stores the colour int as given; no range or format check is made.
     */
    public void setKeyguardTextColor(int color) {
        Log.d(TAG, "setKeyguardTextColor, color = " + color);
        Settings.System.putInt(mContext.getContentResolver(), OPPO_KEYGUARD_COLOR, color);
    }

    /**
     * Copies the raw resource bytes from another package's resources into the lock-screen file
     * without decoding them, on every API level. A null remoteContext returns before the festival
     * flag is touched.
     */
    public void setKeyguardWallpaper(Context remoteContext, boolean isFestivalDay, int resid,
            String wallpaerID) {
        InputStream is = null;
        FileOutputStream fos = null;
        boolean isSucess = true;
        if (remoteContext == null) {
            Log.w(TAG, "setKeyguardWallpaper wallpaperResContext = null");
            return;
        }
        Context keyguardContext = getKeyguardManagerContext();
        int isFestivalAlbum = Settings.System.getInt(mContext.getContentResolver(), "festivel", 0);
        if (DEBUG) {
            Log.d(TAG, "setKeyguardWallpaper isFestivalDay = " + isFestivalAlbum);
            Log.d(TAG, "setKeyguardWallpaper isFestival = " + isFestivalDay);
        }
        if (isFestivalAlbum == 0) {
            if (isFestivalDay) {
                backupWallpaperFile();
            }
        } else if (!isFestivalDay) {
            deleteWallpaperFile(KEYGUARDWALLPAPER_BACKUP);
        }
        Settings.System.putInt(mContext.getContentResolver(), "festivel", isFestivalDay ? 1 : 0);
        File file = null;
        if (keyguardContext != null) {
            file = keyguardContext.getFilesDir();
        }
        if (DEBUG) {
            Log.d(TAG, "setKeyguardWallpaper file = " + file);
        }
        if (file == null) {
            return;
        }
        try {
            is = remoteContext.getResources().openRawResource(resid);
            fos = keyguardContext.openFileOutput(KEYGUARDWALLPAPER, Context.MODE_PRIVATE);
            BaseUtils.copyFile(is, fos);
        } catch (Exception e) {
            Log.e(TAG, "setKeyguardWallpaper Exception");
            isSucess = false;
        } finally {
            // The output is closed before the input; a failed close is only logged and does not
            // change isSucess.
            try {
                if (fos != null) {
                    fos.close();
                }
                if (is != null) {
                    is.close();
                }
            } catch (Exception e) {
                Log.e(TAG, "setKeyguardWallpaper Exception");
            }
        }
        if (DEBUG) {
            Log.d(TAG, "setKeyguardWallpaper isSucess  = " + isSucess);
        }
        // A null wallpaerID passes through updateWallpaperName without writing, so the previous
        // name is kept.
        if (isSucess) {
            updateWallpaperName(keyguardContext, wallpaerID);
        }
    }

    /**
     * Same flow as the resource overload, but reads from a file path. A missing file raises
     * FileNotFoundException, which clears isSucess, although the festival flag has already been
     * rewritten by then.
     */
    public void setKeyguardWallpaper(Context remoteContext, boolean isFestivalDay, String path,
            String wallpaerID) {
        InputStream is = null;
        FileOutputStream fos = null;
        boolean isSucess = true;
        if (remoteContext == null) {
            Log.w(TAG, "setKeyguardWallpaper wallpaperResContext = null");
            return;
        }
        Context keyguardContext = getKeyguardManagerContext();
        int isFestivalAlbum = Settings.System.getInt(mContext.getContentResolver(), "festivel", 0);
        if (DEBUG) {
            Log.d(TAG, "setKeyguardWallpaper isFestivalDay = " + isFestivalAlbum);
            Log.d(TAG, "setKeyguardWallpaper isFestival = " + isFestivalDay);
        }
        if (isFestivalAlbum == 0) {
            if (isFestivalDay) {
                backupWallpaperFile();
            }
        } else if (!isFestivalDay) {
            deleteWallpaperFile(KEYGUARDWALLPAPER_BACKUP);
        }
        Settings.System.putInt(mContext.getContentResolver(), "festivel", isFestivalDay ? 1 : 0);
        File file = null;
        if (keyguardContext != null) {
            file = keyguardContext.getFilesDir();
        }
        if (DEBUG) {
            Log.d(TAG, "setKeyguardWallpaper file = " + file);
        }
        if (file == null) {
            return;
        }
        try {
            is = new FileInputStream(path);
            fos = keyguardContext.openFileOutput(KEYGUARDWALLPAPER, Context.MODE_PRIVATE);
            BaseUtils.copyFile(is, fos);
        } catch (Exception e) {
            Log.e(TAG, "setKeyguardWallpaper Exception");
            isSucess = false;
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
                if (is != null) {
                    is.close();
                }
            } catch (Exception e) {
                Log.e(TAG, "setKeyguardWallpaper Exception");
            }
        }
        if (DEBUG) {
            Log.d(TAG, "setKeyguardWallpaper isSucess  = " + isSucess);
        }
        if (isSucess) {
            updateWallpaperName(keyguardContext, wallpaerID);
        }
    }

    /**
     * Writes through this app's resolver; a null ID skips the write, so the last stored name
     * stays.
     */
    private void updateWallpaperName(Context remoteContext, String wallpaperID) {
        if (DEBUG) {
            Log.d(TAG, "updateWallpaperName wallpaperName = " + wallpaperID);
        }
        if (wallpaperID != null) {
            Settings.System.putString(mContext.getContentResolver(), "currentwallpaper",
                    wallpaperID);
        }
    }

    /**
     * Acts only when the flag is exactly 1; restoreWallpaperFile resets it to 0 after a successful
     * copy.
     */
    public void restoreNormalWallpaper() {
        int isFestivalDay = Settings.System.getInt(mContext.getContentResolver(), "festivel", 0);
        if (DEBUG) {
            Log.d(TAG, "restoreNormalWallpaper isFestvalDay = " + isFestivalDay);
        }
        if (1 == isFestivalDay) {
            restoreWallpaperFile();
        }
    }

    /**
     * Copies the backup over the main file, then empties the backup and clears the flag. Those two
     * steps run only if the copy succeeded, so a failed copy leaves the flag at 1 and a later call
     * can retry.
     */
    private boolean restoreWallpaperFile() {
        boolean isSucess = true;
        Context remoteContext = getKeyguardManagerContext();
        File file = null;
        if (remoteContext != null) {
            file = remoteContext.getFilesDir();
        }
        if (DEBUG) {
            Log.d(TAG, "restoreWallpaper file = " + file);
        }
        if (file == null) {
            return false;
        }
        FileInputStream fis = null;
        FileOutputStream fos = null;
        try {
            // The path is built from the files directory plus the backup name, the same location
            // openFileOutput uses for that name.
            fis = new FileInputStream(file + "/" + KEYGUARDWALLPAPER_BACKUP);
            fos = remoteContext.openFileOutput(KEYGUARDWALLPAPER, Context.MODE_PRIVATE);
            BaseUtils.copyFile(fis, fos);
            deleteWallpaperFile(KEYGUARDWALLPAPER_BACKUP);
            Settings.System.putInt(mContext.getContentResolver(), "festivel", 0);
        } catch (IOException e) {
            Log.e(TAG, "restoreWallpaperFile IOException");
            isSucess = false;
        } catch (Exception e) {
            Log.e(TAG, "restoreWallpaperFile Exception");
            isSucess = false;
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
                if (fis != null) {
                    fis.close();
                }
            } catch (Exception e) {
                Log.e(TAG, "restoreWallpaperFile Exception");
            }
        }
        return isSucess;
    }

    /**
     * Copies the current main image to the backup name; a missing main file raises
     * FileNotFoundException, and the method returns false.
     */
    private boolean backupWallpaperFile() {
        boolean isSucess = true;
        Context remoteContext = getKeyguardManagerContext();
        File file = null;
        if (remoteContext != null) {
            file = remoteContext.getFilesDir();
        }
        if (DEBUG) {
            Log.d(TAG, "backupWallpaperFile file = " + file);
        }
        if (file == null) {
            return false;
        }
        FileInputStream fis = null;
        FileOutputStream fos = null;
        try {
            fis = new FileInputStream(file + "/" + KEYGUARDWALLPAPER);
            fos = remoteContext.openFileOutput(KEYGUARDWALLPAPER_BACKUP, Context.MODE_PRIVATE);
            BaseUtils.copyFile(fis, fos);
        } catch (IOException e) {
            Log.e(TAG, "backupWallpaperFile IOException");
            isSucess = false;
        } catch (Exception e) {
            Log.e(TAG, "backupWallpaperFile Exception");
            isSucess = false;
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
                if (fis != null) {
                    fis.close();
                }
            } catch (Exception e) {
                Log.e(TAG, "backupWallpaperFile Exception");
            }
        }
        return isSucess;
    }

    /**
     * Returns false when no lock-screen context is available; otherwise the named file is left
     * present but empty.
     */
    private boolean deleteWallpaperFile(String f) {
        boolean isSucess = true;
        Context remoteContext = getKeyguardManagerContext();
        File file = null;
        if (remoteContext != null) {
            file = remoteContext.getFilesDir();
        }
        if (DEBUG) {
            Log.d(TAG, "deleteWallpaperFile file = " + file + " f = " + f);
        }
        if (file == null) {
            return false;
        }
        FileOutputStream fos = null;
        try {
            // Opening the file in private mode truncates its contents
            fos = remoteContext.openFileOutput(f, Context.MODE_PRIVATE);
            fos.write(new byte[0]);
        } catch (Exception e) {
            Log.e(TAG, "deleteWallpaperFile Exception");
            isSucess = false;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                    Log.e(TAG, "deleteWallpaperFile Exception");
                }
            }
        }
        return isSucess;
    }

    /**
     * Lookup order: the manager package first; if that is absent, the systemui package on API 27
     * and later, or the keyguard package before that. Callers treat a null result as having no
     * target.
     */
    private Context getKeyguardManagerContext() {
        Context keyguardContext = BaseUtils.getRemoteContext(mContext, KEYGUARD_MANAGE_PKG_NAME);
        if (keyguardContext != null) {
            return keyguardContext;
        }
        if (Build.VERSION.SDK_INT >= 27) {
            return BaseUtils.getRemoteContext(mContext, SYSTEMUI_PKG_NAME);
        }
        return BaseUtils.getRemoteContext(mContext, KEYGUARD_PKG_NAME);
    }

    /**
     * which is 1 for desktop and 2 for lock screen, and on API 24 and later it selects the crop
     * done by BaseUtils.generateCroppedBmp. Before API 24 the bitmap is saved unchanged; on either
     * path a failed save throws IllegalStateException for the caller to catch.
     */
    private void saveBitmap(Context context, Bitmap bmp, String path, int which) {
        if (Build.VERSION.SDK_INT >= 24) {
            Bitmap croppedBmp = BaseUtils.generateCroppedBmp(context, bmp, which);
            Log.i(TAG, "saveBitmap. croppedBmp.getAllocationByteCount = "
                    + croppedBmp.getAllocationByteCount()
                    + " , which = " + which + " , croppedBmp = " + croppedBmp);
            TraceUtil.getInstance(context).logI(TAG, "saveBitmap. "
                    + "croppedBmp.getAllocationByteCount = " + croppedBmp.getAllocationByteCount()
                    + " , which = " + which + " , croppedBmp = " + croppedBmp);
            boolean result = ImageProcess.saveBitmap(croppedBmp, path);
            Log.i(TAG, "saveBitmap. result = " + result);
            TraceUtil.getInstance(context).logI(TAG, "saveBitmap. result = " + result);
            // The cropped copy is recycled only when it is a different object, so the caller's
            // bitmap survives when no crop was needed.
            if (croppedBmp != null && croppedBmp != bmp) {
                croppedBmp.recycle();
            }
            if (!result) {
                throw new IllegalStateException("saveBitmap failed, which = " + which);
            }
            return;
        }
        if (!ImageProcess.saveBitmap(bmp, path)) {
            throw new IllegalStateException("saveBitmap failed, which = " + which);
        }
    }

    /**
     * Stages the bitmap in wallpaper_setter_cache/wallpaper_desktop under remoteContext's files
     * directory, then streams that file into WallpaperManager. Below API 24 the single-argument
     * setStream is used; from 24 it passes no crop hint, allowBackup false and flag 1
     * (FLAG_SYSTEM). Every exception is logged, and none is thrown.
     */
    public void setDesktopWallpaper(Context remoteContext, Bitmap bmp) {
        FileInputStream inputStream = null;
        File fileDir = new File(remoteContext.getFilesDir(),
                "wallpaper_setter_cache");
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }
        File desktopFileName = new File(fileDir, WALLPAPER_TEMP_NAME_DESKTOP);
        try {
            // The cache file is deleted and recreated so each call starts from a fresh, empty
            // file.
            if (desktopFileName.exists()) {
                desktopFileName.delete();
            }
            desktopFileName.createNewFile();
            Log.i(TAG, "setDesktopWallpaper. bmp.getAllocationByteCount = "
                    + bmp.getAllocationByteCount() + " , bmp = " + bmp);
            TraceUtil.getInstance(remoteContext).logI(TAG, "setDesktopWallpaper. "
                    + "bmp.getAllocationByteCount = "
                    + bmp.getAllocationByteCount() + " , bmp = " + bmp);
            saveBitmap(remoteContext, bmp, desktopFileName.getPath(), 1);
            // The file is reopened for reading only after saveBitmap returned, so the stream
            // carries the saved, possibly cropped, image.
            inputStream = new FileInputStream(desktopFileName.getPath());
            Log.i(TAG, "setDesktopWallpaper. inputStream.available = " + inputStream.available());
            TraceUtil.getInstance(remoteContext).logI(TAG, "setDesktopWallpaper. "
                    + "inputStream.available = "
                    + inputStream.available());
            if (Build.VERSION.SDK_INT < 24) {
                mWallpaperManager.setStream(inputStream);
            } else {
                mWallpaperManager.setStream(inputStream, null, false, 1);
            }
        } catch (Exception e) {
            Log.e(TAG, "setDesktopWallpaper e = " + e);
            TraceUtil.getInstance(remoteContext).logE(TAG,
                    "setDesktopWallpaper e = " + e);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    Log.e(TAG, "setDesktopWallpaper ex = " + e);
                    TraceUtil.getInstance(remoteContext).logE(TAG,
                            "setDesktopWallpaper ex = " + e);
                }
            }
        }
    }

    /**
     * Accepts only which = 1 or 2, and always stages the image in the wallpaper_keyguard cache
     * file, whichever target is set.
     */
    private void setWallpaper(Context remoteContext, Bitmap bmp, int which) {
        FileInputStream inputStream = null;
        if (which != 1 && which != 2) {
            Log.w(TAG, "setWallpaper,which wallpaper is not available. which = " + which);
            return;
        }
        File fileDir = new File(remoteContext.getFilesDir(),
                "wallpaper_setter_cache");
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }
        File desktopFileName = new File(fileDir, WALLPAPER_TEMP_NAME_KEYGUARD);
        boolean isSetUnofficialWallpaper = false;
        try {
            if (desktopFileName.exists()) {
                desktopFileName.delete();
            }
            desktopFileName.createNewFile();
            Log.i(TAG, "setWallpaper. bmp.getAllocationByteCount = "
                    + bmp.getAllocationByteCount() + " , which = " + which + " , bmp = " + bmp);
            TraceUtil.getInstance(remoteContext).logI(TAG, "setWallpaper. "
                    + "bmp.getAllocationByteCount = "
                    + bmp.getAllocationByteCount() + " , which = " + which + " , bmp = " + bmp);
            saveBitmap(remoteContext, bmp, desktopFileName.getPath(), which);
            inputStream = new FileInputStream(desktopFileName.getPath());
            Log.i(TAG, "setWallpaper. inputStream.available = " + inputStream.available());
            TraceUtil.getInstance(remoteContext).logI(TAG, "setWallpaper. "
                    + "inputStream.available = "
                    + inputStream.available());
            // The same value is used as the crop selector in saveBitmap and as the
            // WallpaperManager target flag.
            mWallpaperManager.setStream(inputStream, null, false, which);
            isSetUnofficialWallpaper = true;
        } catch (Exception e) {
            Log.e(TAG, "setWallpaper e = " + e);
            TraceUtil.getInstance(remoteContext)
                    .logE(TAG, "setWallpaper e = " + e);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    Log.e(TAG, "setWallpaper ex = " + e);
                    TraceUtil.getInstance(remoteContext).logE(TAG,
                            "setWallpaper ex = " + e);
                }
            }
        }
        // Only a completed lock-screen set (which = 2) records UNOFFICIAL_WALLPAPER; desktop sets
        // and failures leave "currentwallpaper" unchanged.
        if (isSetUnofficialWallpaper && which == 2) {
            updateWallpaperName(remoteContext, UNOFFICIAL_WALLPAPER);
        }
    }

    /**
     * Updates one or both halves of the "desktop;keyguard" pair. For example, a stored "a;b" with
     * type DESKTOP and name "c" becomes "c;b".
     */
    public void setWallpaperName(WallpaperType wallpaperType, String wallpaperName) {
        if (DEBUG) {
            Log.d(TAG, "setWallpaperName. wallpaperType = "
                    + wallpaperType + " , wallpaperName = " + wallpaperName);
        }
        // Null or empty names become WALLPAPER_IGNORE, so the stored pair always has two non-empty
        // fields.
        if (TextUtils.isEmpty(wallpaperName)) {
            Log.w(TAG, "setWallpaperName. wallpaperName is empty!");
            wallpaperName = WALLPAPER_IGNORE;
        }
        if (wallpaperName.contains(";")) {
            Log.w(TAG, "setWallpaperName. wallpaperName contains ;!");
            wallpaperName = WALLPAPER_IGNORE;
        }
        String newDesktopWallpaper = WALLPAPER_DEFAULT;
        String newKeyguardWallpaper = WALLPAPER_DEFAULT;
        ContentResolver mContentResolver = mContext.getContentResolver();
        String currentSettingString = Settings.System.getString(mContentResolver,
                KEY_WALLPAPER_SET);
        if (DEBUG) {
            Log.d(TAG, "setWallpaperName. currentSettingString = " + currentSettingString);
        }
        // With no stored value yet, the untouched half defaults to WALLPAPER_DEFAULT.
        if (currentSettingString == null) {
            newDesktopWallpaper = WALLPAPER_DEFAULT;
            newKeyguardWallpaper = WALLPAPER_DEFAULT;
        } else {
            // String.split drops trailing empty fields, so a stored "a;" yields one element, and
            // both halves reset to WALLPAPER_IGNORE before the update.
            String[] data = currentSettingString.split(";");
            if (data == null || data.length != 2) {
                newDesktopWallpaper = WALLPAPER_IGNORE;
                newKeyguardWallpaper = WALLPAPER_IGNORE;
            } else {
                newDesktopWallpaper = data[0];
                newKeyguardWallpaper = data[1];
            }
        }
        // Any type other than DESKTOP or KEYGUARD updates both names
        if (wallpaperType != WallpaperType.KEYGUARD) {
            newDesktopWallpaper = wallpaperName;
        }
        if (wallpaperType != WallpaperType.DESKTOP) {
            newKeyguardWallpaper = wallpaperName;
        }
        if (DEBUG) {
            Log.d(TAG, "setWallpaperName. newDesktopWallpaper = "
                    + newDesktopWallpaper + " , newKeyguardWallpaper = " + newKeyguardWallpaper);
        }
        // The whole pair is rewritten, even when only one half changed.
        Settings.System.putString(mContentResolver,
                KEY_WALLPAPER_SET, newDesktopWallpaper + ";" + newKeyguardWallpaper);
    }

    /**
     * Builds the rectangle from the remote package's dimensions: top = clock margin top, left =
     * clock margin left, width = the width limit, height = the height limit times 1.5. For
     * example, 40, 200, 600 and 120 give Rect(40, 200, 640, 380). Returns null without a
     * lock-screen context.
     */
    public Rect getKeyguardColorableTextPositionRect() {
        Context remoteContext = getKeyguardManagerContext();
        if (remoteContext == null) {
            Log.w(TAG, "getKeyguardColorableTextPositionRect remoteContext = null");
            return null;
        }
        remoteContext.setTheme(201523202);
        int keygardOffset = BaseUtils.getRemoteDimensionRes(
                remoteContext, "clock_view_margin_top");
        int left = BaseUtils.getRemoteDimensionRes(
                remoteContext, "clock_view_margin_left");
        // The float product is truncated toward zero by the int cast, so a limit of 101 gives 151,
        // not 151.5.
        int height = (int) (BaseUtils.getRemoteDimensionRes(
                remoteContext, "clock_time_height_limit") * EXTENSION_FACTOR);
        int width = BaseUtils.getRemoteDimensionRes(
                remoteContext, "clock_time_width_limit");
        return new Rect(left, keygardOffset, left + width, keygardOffset + height);
    }

    /**
     * Inflates the remote layout found by name and hides its "ampm" text. An id of 0 means the
     * layout was not found; that, or any exception, including a null remote context, yields null.
     */
    public ViewGroup getTimeDateRootView() {
        ViewGroup root = null;
        try {
            Context remoteContext = getKeyguardManagerContext();
            remoteContext.setTheme(201523202);
            LayoutInflater layoutInflater = (LayoutInflater)
                    remoteContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            int id = remoteContext.getResources().getIdentifier(
                    TIME_DATE_ROOT_LAYOUT_NAME, "layout", remoteContext.getPackageName());
            if (id > 0) {
                // Inflated with no parent, so the view is not attached to any hierarchy.
                root = (ViewGroup) layoutInflater.inflate(id, null);
                hideTagView(root, TAG_AMPM);
            }
        } catch (Exception e) {
            Log.d(TAG, "getTimeDateRootView e = " + e);
        }
        return root;
    }

    /**
     * Hides only the first matching TextView found by getTagView.
     */
    private void hideTagView(View rootView, String tag) {
        TextView view = getTagView(rootView, tag);
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Depth-first, pre-order search that returns the first TextView whose tag equals the given
     * string. ViewGroups are only descended into, never matched themselves, and a null tag always
     * yields null.
     */
    public TextView getTagView(View rootView, String tag) {
        if (rootView instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) rootView;
            int childCount = viewGroup.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View view = viewGroup.getChildAt(i);
                TextView textView = getTagView(view, tag);
                if (textView != null) {
                    return textView;
                }
            }
            return null;
        }
        View tagView = rootView;
        if (!(tagView instanceof TextView) || tag == null || !tag.equals(tagView.getTag())) {
            return null;
        }
        return (TextView) tagView;
    }
}
