package com.coloros.launcher.bitmapinfoutils;

import android.graphics.Bitmap;

/**
 * Callback for collect bitmap information.
 */
public interface ICollectBitmapInfoCallBack {
    /**
     * Return brightness of specific rectangle
     *
     * @param bitmap bitmap
     * @param x left
     * @param y top
     * @param w width
     * @param h height
     * @return the value of brightness
     */
    int getBmpBrightness(Bitmap bitmap, int x, int y, int w, int h);
}
