package com.android.launcher3.icons;

import android.graphics.Bitmap;

/**
 * An icon bitmap and its dominant colour.
 */
public class BitmapInfo {

    public static final Bitmap LOW_RES_ICON = Bitmap.createBitmap(1, 1, Bitmap.Config.ALPHA_8);
    public static final BitmapInfo LOW_RES_INFO = fromBitmap(LOW_RES_ICON);

    public final Bitmap icon;
    public final int color;

    public BitmapInfo(Bitmap icon, int color) {
        this.icon = icon;
        this.color = color;
    }

    /** Whether this is the placeholder of an icon that is still to be loaded. */
    public final boolean isLowRes() {
        return LOW_RES_ICON == icon;
    }

    /** Whether there is no icon, or only the placeholder. */
    public final boolean isNullOrLowRes() {
        return icon == null || isLowRes();
    }

    public static BitmapInfo fromBitmap(Bitmap bitmap) {
        return of(bitmap, 0);
    }

    public static BitmapInfo of(Bitmap bitmap, int color) {
        return new BitmapInfo(bitmap, color);
    }
}
