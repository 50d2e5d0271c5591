/*
 * Records wallpaper and blur-related state as key/value pairs through the shared DynamicLogTrace
 * instance and mirrors some of it to the debug log. Callers pass a key and a value to trace.
 * traceWallpaperColor samples four pixels of a wallpaper bitmap and traces its size and those
 * colors under the class's own private keys. The timing in that method covers only the sampling
 * and tracing, not the null or size checks before it.
 */
package com.oppo.launcher.util;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.oppo.launcher.DebugLog;

public class GaussianStateTrace {
    private static final String TAG = "GaussianStateTrace";
    public static final boolean TRACE_GAUSSIAN_STATE = true;

    /**
     * The public keys are for callers of trace; the private keys below are used only by
     * traceWallpaperColor.
     */
    public static final String CAPTURE_WALLPAPER_VALID = "captureWallpaperValid";
    public static final String DRAWABLE_DST_WIDTH = "drawDstWidth";
    public static final String DRAWABLE_DST_HEIGHT = "drawDstHeight";
    public static final String BITMAP_COLOR = "bitmapColor";
    public static final String LAUNCHER_VISIBLE = "launcherVisible";
    public static final String SINGLE_WALLPAPER = "singleWallpaper";
    public static final String WALL_PAPER_LAYER = "wallpaperLayer";
    public static final String LIVE_WALLPAPER = "liveWallpaper";
    private static final String BITMAP_WIDTH = "bitmapWidth";
    private static final String BITMAP_HEIGHT = "bitmapHeight";
    private static final String BITMAP_LEFT_TOP_COLOR = "bitmapColorLeftTop";
    private static final String BITMAP_RIGHT_TOP_COLOR = "bitmapColorRightTop";
    private static final String BITMAP_LEFT_BOTTOM_COLOR = "bitmapColorLeftBottom";
    private static final String BITMAP_RIGHT_BOTTOM = "bitmapColorRightBottom";

    /**
     * Passes the pair straight to the DynamicLogTrace singleton, so that class decides how the
     * pair is stored and what a repeated key does.
     */
    public static void trace(String key, Object value) {
        DynamicLogTrace.getInstance().trace(key, value);
    }

    public static void traceWallpaperColor(Bitmap wallpaperBitmap) {
        DebugLog.d(TAG, "traceWallpaperColor");
        if (wallpaperBitmap == null) {
            DebugLog.d(TAG, "traceWallpaperColor wallpaperBitmap is null ");
            return;
        }
        // Samples sit at the quarter and three-quarter points of each axis; for a 1080x2400 bitmap
        // x=270 and y=600, so pixels (270,600), (810,600), (270,1800) and (810,1800) are read.
        int x = wallpaperBitmap.getWidth() / 4;
        int y = wallpaperBitmap.getHeight() / 4;
        // Integer division gives 0 for a side shorter than 4 pixels; such a bitmap is only logged,
        // and nothing, not even its size, is traced.
        if (x > 0 && y > 0) {
            long start = System.currentTimeMillis();
            String leftTop = getARGBStr(wallpaperBitmap.getPixel(x, y));
            String rightTop = getARGBStr(wallpaperBitmap.getPixel(x * 3, y));
            String leftBottom = getARGBStr(wallpaperBitmap.getPixel(x, y * 3));
            String rightBottom = getARGBStr(wallpaperBitmap.getPixel(x * 3, y * 3));
            trace(BITMAP_WIDTH, wallpaperBitmap.getWidth());
            trace(BITMAP_HEIGHT, wallpaperBitmap.getHeight());
            trace(BITMAP_LEFT_TOP_COLOR, leftTop);
            trace(BITMAP_RIGHT_TOP_COLOR, rightTop);
            trace(BITMAP_LEFT_BOTTOM_COLOR, leftBottom);
            trace(BITMAP_RIGHT_BOTTOM, rightBottom);
            DebugLog.d(TAG, "traceWallpaperColor leftTop = " + leftTop
                    + " rightTop = " + rightTop
                    + " leftBottom = " + leftBottom
                    + " rightBottom = " + rightBottom
                    + " cost = " + (System.currentTimeMillis() - start));
        } else {
            DebugLog.d(TAG, "traceWallpaperColor width and height is zero ");
        }
    }

    /**
     * Formats a packed ARGB int channel by channel; opaque red 0xFFFF0000 gives
     * "a_255_r_255_g_0_b_0".
     */
    private static String getARGBStr(int color) {
        int alphaValue = Color.alpha(color) & 0x00FF;
        int redValue = Color.red(color) & 0x00FF;
        int greenValue = Color.green(color) & 0x00FF;
        int blueValue = Color.blue(color) & 0x00FF;
        return "a_" + alphaValue + "_r_" + redValue + "_g_" + greenValue + "_b_" + blueValue;
    }
}
