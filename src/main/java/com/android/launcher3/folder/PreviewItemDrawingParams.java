package com.android.launcher3.folder;

import android.graphics.drawable.Drawable;

/**
 * Where and how big one item's icon is drawn in a folder icon's preview.
 */
public class PreviewItemDrawingParams {
    public float transX;
    public float transY;
    public float scale;
    public float overlayAlpha;
    public Drawable drawable;

    PreviewItemDrawingParams(float transX, float transY, float scale, float overlayAlpha) {
        this.transX = transX;
        this.transY = transY;
        this.scale = scale;
        this.overlayAlpha = overlayAlpha;
    }

    public void update(float transX, float transY, float scale) {
        this.transX = transX;
        this.transY = transY;
        this.scale = scale;
    }
}
