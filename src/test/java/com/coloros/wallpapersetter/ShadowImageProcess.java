package com.coloros.wallpapersetter;

import android.graphics.Bitmap;

import java.io.FileOutputStream;
import java.io.IOException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the wallpaper library's native part (libcoloros_image_process), which the phone
 * has and this host lacks: the same measures of a bitmap, computed in Java. Brightness is the mean
 * of R + G + B over the region (0..765); the text colour sample is the mean R, G and B.
 */
@Implements(ImageProcess.class)
public class ShadowImageProcess {

    @Implementation
    protected static void __staticInitializer__() {
        // No native library to load.
    }

    @Implementation
    protected static int getBitmapBrightnessValue(Bitmap bitmap) {
        return getBitmapBrightnessValue(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight());
    }

    @Implementation
    protected static int getBitmapBrightnessValue(Bitmap bitmap, int left, int top, int right,
            int bottom) {
        int[] rgb = meanRgb(bitmap, left, top, right, bottom, 1);
        return rgb[0] + rgb[1] + rgb[2];
    }

    @Implementation
    protected static int getBitmapBrightnessValue(int[] pixelArray, int width, int height,
            int left, int top, int right, int bottom) {
        Bitmap bitmap = Bitmap.createBitmap(pixelArray, width, height, Bitmap.Config.ARGB_8888);
        return getBitmapBrightnessValue(bitmap, left, top, right, bottom);
    }

    @Implementation
    protected static boolean saveBitmap(Bitmap bitmap, String path) {
        try (FileOutputStream out = new FileOutputStream(path)) {
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            return false;
        }
    }

    @Implementation
    protected static int[] calculateTextColorNative(Bitmap bitmap, int left, int top, int right,
            int bottom, int sampleStep) {
        return meanRgb(bitmap, left, top, right, bottom, Math.max(1, sampleStep));
    }

    private static int[] meanRgb(Bitmap bitmap, int left, int top, int right, int bottom,
            int step) {
        long r = 0;
        long g = 0;
        long b = 0;
        long count = 0;
        for (int y = Math.max(0, top); y < Math.min(bottom, bitmap.getHeight()); y += step) {
            for (int x = Math.max(0, left); x < Math.min(right, bitmap.getWidth()); x += step) {
                int pixel = bitmap.getPixel(x, y);
                r += (pixel >> 16) & 0xff;
                g += (pixel >> 8) & 0xff;
                b += pixel & 0xff;
                count++;
            }
        }
        if (count == 0) {
            return new int[] {0, 0, 0};
        }
        return new int[] {(int) (r / count), (int) (g / count), (int) (b / count)};
    }
}
