package com.android.launcher3.icons;

import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * Draws into a new bitmap.
 */
public interface BitmapRenderer {

    void draw(Canvas out);

    /**
     * A bitmap of the size that the renderer drew. It is a plain bitmap, which every canvas
     * (and the host) can read back.
     */
    static Bitmap createHardwareBitmap(int width, int height, BitmapRenderer renderer) {
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        renderer.draw(canvas);
        canvas.setBitmap(null);
        return result;
    }
}
