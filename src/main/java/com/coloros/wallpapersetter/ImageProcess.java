/*
 * Java front end to the native library coloros_image_process, which computes bitmap brightness,
 * saves bitmaps and samples colour inside a rectangle. calculateTextColor first checks that the
 * bitmap is usable and the rectangle lies inside it. It then passes the rectangle and sample step
 * to calculateTextColorNative and reduces the returned R, G, B values to one of the two constants,
 * WHITE or BLACK. Invalid input yields WHITE without calling native code.
 */
package com.coloros.wallpapersetter;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.Log;

public class ImageProcess {

    private static final String TAG = "WS." + ImageProcess.class.getSimpleName();

    /**
     * Follows the system-property switch read by BaseUtils.
     */
    private static final boolean DEBUG = BaseUtils.DEBUG;

    public static final int WHITE = 0xffffffff;

    public static final int BLACK = 0xff303030;

    /**
     * Indices into the int array returned by calculateTextColorNative.
     */
    public static final int POSITION_R = 0;

    public static final int POSITION_G = 1;

    public static final int POSITION_B = 2;

    private static final int VALIDITY_R = 180;

    private static final int VALIDITY_G = 180;

    private static final int VALIDITY_B = 180;

    /**
     * Threshold on the sum of the three channel values, not a per-channel limit.
     */
    public static final int BRIGHT_WALLPAPER_BRIGHTNESS = 600;

    static {
        // Loaded when the class initialises, so the first use of any member fails with an error if
        // the library is missing.
        System.loadLibrary("coloros_image_process");
    }

    public static native int getBitmapBrightnessValue(final Bitmap bitmap);

    public static native int getBitmapBrightnessValue(final Bitmap bitmap, final int left,
                                                      final int top,
                                                      final int right,
                                                      final int bottom);

    public static native int getBitmapBrightnessValue(final int[] pixelArray,
                                                      final int width, final int height,
                                                      final int left, final int top,
                                                      final int right, final int bottom);

    public static native boolean saveBitmap(final Bitmap bitmap, final String path);

    public static native int[] calculateTextColorNative(final Bitmap bitmap,
                                                        final int left, final int top,
                                                        final int right, final int bottom,
                                                        final int sampleStep);

    /**
     * sampleStep is passed to native code unchanged. The rect must lie fully within the bitmap,
     * edges included, or the result is WHITE.
     */
    public static int calculateTextColor(final Bitmap bitmap, final Rect nearKeyguard,
                                         final int sampleStep) {
        if (!checkArguments(bitmap, nearKeyguard)) {
            return WHITE;
        }
        final int[] result = calculateTextColorNative(bitmap, nearKeyguard.left,
                nearKeyguard.top, nearKeyguard.right, nearKeyguard.bottom, sampleStep);
        return checkWhite(result) ? WHITE : BLACK;
    }

    private static boolean checkArguments(final Bitmap bitmap, final Rect nearKeyguard) {
        boolean allow = false;
        if (bitmap == null || bitmap.isRecycled() || nearKeyguard == null) {
            if (DEBUG) {
                Log.w(TAG, "Arguments illegal, bitmap or rect useless.");
            }
        } else {
            Rect bound = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            if (bound.contains(nearKeyguard)) {
                allow = true;
            } else {
                if (DEBUG) {
                    Log.w(TAG, "Arguments illegal, rect isn't in bitmap's region.");
                }
            }
        }
        if (!allow && DEBUG) {
            Log.w(TAG, "Arguments illegal, do nothing about calculate, we will return Default Color.");
        }
        return allow;
    }

    /**
     * Because && binds tighter than ||, white is chosen when both R and G are below 180, or when
     * R+G+B is below 600. Example: (200, 200, 150) sums to 550 and gives white, while (200, 210,
     * 220) sums to 630 and gives black. The array must hold at least three entries.
     */
    private static boolean checkWhite(final int[] array) {
        return array[POSITION_R] < VALIDITY_R && array[POSITION_G] < VALIDITY_G
                || array[POSITION_R] + array[POSITION_G] + array[POSITION_B] < BRIGHT_WALLPAPER_BRIGHTNESS;
    }

}
