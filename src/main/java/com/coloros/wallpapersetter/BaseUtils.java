/*
 * Static helpers for the wallpaper setter. They load integer and dimension resources from another
 * package through a package context, and read and write small text files and system integer
 * settings. They also copy streams and fit a bitmap onto a new canvas sized from the display and
 * the wallpaper manager's desired height. getRemoteContext is meant to run first and feed its
 * result to getRemoteIntegerRes or getRemoteDimensionRes, which accept the null it returns on
 * failure. All logging shares the HEAD_TAG prefix and prints stack traces only when DEBUG is on.
 */
package com.coloros.wallpapersetter;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.SystemProperties;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BaseUtils {

    /**
     * Prefix for log tags, shared with ImageProcess so that all of the setter's logs filter
     * together.
     */
    public static final String HEAD_TAG = "WS.";

    private static final String TAG = HEAD_TAG + BaseUtils.class.getSimpleName();

    public static final int ANDROID_N = 24;

    public static final int ANDROID_O = 27;

    /**
     * Read once when the class initialises, so changing the property later has no effect until the
     * process restarts.
     */
    public static final boolean DEBUG = SystemProperties.getBoolean("persist.sys.assert.panic",
            false);

    /**
     * Returns null when the package is not installed, after logging the failure. Including the
     * code and ignoring security lets resources of another app be resolved by name.
     */
    static Context getRemoteContext(final Context context, final String packageName) {
        Context remoteContext = null;
        try {
            remoteContext = context.createPackageContext(packageName,
                    Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY
                            | Context.CONTEXT_RESTRICTED);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "getRemoteContext NameNotFoundException = " + e);
            if (DEBUG) {
                e.printStackTrace();
            }
        }
        return remoteContext;
    }

    /**
     * Looks the name up as an "integer" resource of the context's own package. Returns -1 when the
     * context is null or the name does not resolve (identifier 0), so a real value of -1 cannot be
     * told apart from a miss.
     */
    static int getRemoteIntegerRes(final Context context, final String resName) {
        int result = -1;
        if (context != null) {
            final Resources resources = context.getResources();
            final int resID = resources.getIdentifier(resName, "integer",
                    context.getPackageName());
            if (DEBUG) {
                Log.d(TAG, "getRemoteIntegerRes, resName = " + resName + ", resID = " + resID);
            }
            if (resID != 0) {
                result = resources.getInteger(resID);
            }
        }
        return result;
    }

    /**
     * Same lookup as getRemoteIntegerRes but for "dimen" resources. The pixel value from
     * getDimension is truncated toward zero, so 12.7px becomes 12. Returns -1 on a null context or
     * an unknown name.
     */
    static int getRemoteDimensionRes(final Context context, final String resName) {
        int result = -1;
        if (context != null) {
            final Resources resources = context.getResources();
            final int resID = resources.getIdentifier(resName, "dimen",
                    context.getPackageName());
            if (DEBUG) {
                Log.d(TAG, "getRemoteDimensionRes, resName = " + resName + ", resID = " + resID);
            }
            if (resID != 0) {
                result = (int) resources.getDimension(resID);
            }
        }
        return result;
    }

    /**
     * Copies in 32 KB chunks until read returns zero or less; neither stream is closed here, so
     * the caller owns both. An empty input only logs a warning and writes nothing. I/O errors
     * propagate to the caller.
     */
    static void copyFile(final InputStream inputStream, final FileOutputStream fileOutputStream)
            throws IOException {
        final byte[] tmp = new byte[32 * 1024];
        int amt = inputStream.read(tmp);
        if (DEBUG) {
            Log.d(TAG, "copyFile start amt = " + amt);
        }
        if (amt <= 0) {
            Log.w(TAG, "copyFile not process because no files");
        }

        // A read of 0 also ends the loop, not only the end-of-stream value -1.
        while (amt > 0) {
            fileOutputStream.write(tmp, 0, amt);
            amt = inputStream.read(tmp);
        }
        if (DEBUG) {
            Log.d(TAG, "copyFile amt end");
        }
    }

    /**
     * Returns defaultValue only when the setting is absent.
     */
    static int getSystemIntSettings(final Context context, final String settingsName,
                                    final int defaultValue) {
        try {
            return Settings.System.getInt(context.getContentResolver(), settingsName);
        } catch (Settings.SettingNotFoundException e) {
            return defaultValue;
        }
    }

    static void putSystemIntSettings(final Context context, final String settingsName,
                                     final int settingsValue) {
        Settings.System.putInt(context.getContentResolver(), settingsName, settingsValue);
    }

    /**
     * Replaces any existing content of the file with msg encoded as UTF-8. Failures are logged and
     * swallowed, so callers cannot tell whether the write happened.
     */
    static void writeFile(final String fileName, final String msg) {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(fileName);
            fos.write(msg.getBytes("utf-8"));
        } catch (Exception e) {
            Log.e(TAG, "writeFile catch Exception = " + e);
            if (DEBUG) {
                e.printStackTrace();
            }
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                    Log.e(TAG, "writeFile finally catch Exception = " + e);
                    if (DEBUG) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Returns null for a missing or zero-length file, otherwise whatever text was gathered before
     * any exception. An exception is logged, not thrown.
     */
    public static String readFile(final String fileName) {
        final File file = new File(fileName);
        if (!file.exists() || file.length() == 0) {
            return null;
        }
        // The buffer is sized to the whole file so that a single read normally takes all of it;
        // the cast assumes the file fits in an int.
        final int filelength = (int) file.length();
        final StringBuffer s = new StringBuffer();
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            final byte[] filecontent = new byte[filelength];
            while (in.read(filecontent) != -1) {
                s.append(new String(filecontent));
            }
        } catch (Exception e) {
            Log.e(TAG, "readFile catch exception = " + e);
            if (DEBUG) {
                e.printStackTrace();
            }
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    Log.e(TAG, "readFile finally colse catch exception = " + e);
                    if (DEBUG) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return s.toString();
    }

    /**
     * Draws the bitmap scaled and centered into a new bitmap sized for the wallpaper. The
     * width is the short screen side, doubled for non-lock wallpapers whose scaled width
     * exceeds it; the height is the wallpaper's desired minimum height or the long screen side.
     * @param context Context
     * @param bitmap Bitmap
     * @param which int
     * @return Bitmap
     */
    static Bitmap generateCroppedBmp(final Context context, final Bitmap bitmap,
                                     final int which) {
        if (bitmap == null) {
            Log.d(TAG, "generateCroppedBmp return bmp = null");
            return null;
        }
        // Only the system or lock wallpaper is resized; any other flag value gets the input bitmap
        // back unchanged.
        if (which != WallpaperManager.FLAG_SYSTEM && which != WallpaperManager.FLAG_LOCK) {
            Log.w(TAG, "generateCroppedBmp,which wallpaper is not available. which = " + which);
            return bitmap;
        }

        final WindowManager windowManager = (WindowManager) context.getSystemService(Context
                .WINDOW_SERVICE);
        final DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getRealMetrics(displayMetrics);

        bitmap.setDensity(displayMetrics.noncompatDensityDpi);
        // Despite the names, mScreenWidth holds the long display side and mScreenHeight the short
        // one, whatever the rotation.
        final int mScreenWidth = Math.max(displayMetrics.widthPixels,
                displayMetrics.heightPixels);
        final int mScreenHeight = Math.min(displayMetrics.widthPixels,
                displayMetrics.heightPixels);

        int desiredWidth;
        int desiredHeight;
        final WallpaperManager wpm = WallpaperManager.getInstance(context);
        desiredWidth = wpm != null ? wpm.getDesiredMinimumWidth() : 0;
        desiredHeight = wpm != null ? wpm.getDesiredMinimumHeight() : 0;

        // When the manager reports no desired height, the long display side is used, e.g. 2400 on
        // a 1080x2400 display.
        if (desiredHeight > 0) {
            if (DEBUG) {
                Log.i(TAG, "generateCroppedBmp desiredMinimumWidth = " +
                        desiredWidth + " ,desiredMinimumHeight = " + desiredHeight);
            }
        } else {
            desiredHeight = mScreenWidth;
        }
        final int bmWidth = bitmap.getWidth();
        final int bmHeight = bitmap.getHeight();

        float scale = 1.f;
        // scale is only used to predict the bitmap's width once its height is stretched to
        // desiredHeight; bitmaps at least that tall count as scale 1.
        if (bmHeight < desiredHeight) {
            scale = (float) desiredHeight / bmHeight;
        }

        // Example: a 1080x2400 display and a 1000x1200 system-wallpaper bitmap give scale 2.0 and
        // a predicted width of 2000, which exceeds 1080, so the target is 2160x2400. The lock
        // wallpaper always stays one short side wide.
        if (which != WallpaperManager.FLAG_LOCK && bmWidth * scale > mScreenHeight) {
            desiredWidth = 2 * mScreenHeight;
        } else {
            desiredWidth = mScreenHeight;
        }
        if (desiredWidth > 0 && desiredHeight > 0) {
            // A bitmap already at the target size is returned as is, with no copy.
            if (bitmap.getWidth() != desiredWidth || bitmap.getHeight() != desiredHeight) {
                Log.d(TAG, "generateCroppedBmp desiredWidth = " + desiredWidth + " desiredHeight = " + desiredHeight + " bmWidth = " + bmWidth + " bmHeight = " + bmHeight);
                try {
                    // Calculate the crop rect
                    Bitmap newbm = Bitmap.createBitmap(desiredWidth, desiredHeight,
                            Bitmap.Config.ARGB_8888);
                    newbm.setDensity(displayMetrics.noncompatDensityDpi);
                    Canvas tempCanvas = new Canvas(newbm);
                    Rect rect = new Rect();
                    rect.right = bitmap.getWidth();
                    rect.bottom = bitmap.getHeight();
                    int deltaWidth = desiredWidth - rect.right;
                    int deltaHeight = desiredHeight - rect.bottom;
                    // When both deltas are zero or negative the bitmap is drawn at its own size,
                    // centred, and the overflow is cropped.
                    if (deltaWidth > 0 || deltaHeight > 0) {
                        // We need to scale up the image to fill the screen.
                        float scaleX = (float) desiredWidth / rect.right;
                        float scaleY = (float) desiredHeight / rect.bottom;
                        // Taking the larger factor makes the image cover the target in both
                        // directions. In the 1000x1200 to 2160x2400 example, scaleX 2.16 beats
                        // scaleY 2.0, giving a 2160x2592 rect.
                        float finalScale = scaleX > scaleY ? scaleX : scaleY;
                        rect.right = (int) (rect.right * finalScale);
                        rect.bottom = (int) (rect.bottom * finalScale);
                        deltaWidth = desiredWidth - rect.right;
                        deltaHeight = desiredHeight - rect.bottom;
                    }
                    // Centres the rect; for 2160x2592 into 2160x2400 the offset is (0, -96),
                    // cropping 96 pixels from top and bottom.
                    rect.offset(deltaWidth / 2, deltaHeight / 2);
                    Paint paint = new Paint();
                    paint.setFilterBitmap(true);
                    // SRC mode copies the source pixels, alpha included, instead of blending them
                    // over the new bitmap's empty contents.
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
                    tempCanvas.drawBitmap(bitmap, null, rect, paint);
                    // Detaches the canvas so it no longer references newbm.
                    tempCanvas.setBitmap(null);

                    return newbm;
                } catch (Exception e) {
                    Log.w(TAG, "generateCroppedBmp Can't generate default bitmap", e);
                    return bitmap;
                }
            }
        }
        return bitmap;
    }
}
