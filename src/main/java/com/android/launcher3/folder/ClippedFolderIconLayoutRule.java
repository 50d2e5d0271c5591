package com.android.launcher3.folder;

import android.content.Context;

/**
 * Lays out the previews of a folder's first items in a folder icon: a grid of small icons that
 * fills the icon's space.
 */
public class ClippedFolderIconLayoutRule {

    public static int MAX_NUM_ITEMS_IN_PREVIEW = 4;
    private static final int MAX_COLS = 2;

    protected float mAvailableSpace;
    protected float mIconSize;
    protected boolean mIsRtl;
    protected float mBaselineIconScale;

    public void init(int availableSpace, float iconSize, boolean rtl) {
        mAvailableSpace = availableSpace;
        mIconSize = iconSize;
        mIsRtl = rtl;
        mBaselineIconScale = iconSize <= 0 ? 0 : (availableSpace / (float) MAX_COLS) / iconSize;
    }

    /** Lays the previews out for the launcher of the context; a product's rule reads its grid. */
    public void init(Context context, int availableSpace, float iconSize, boolean rtl) {
        init(availableSpace, iconSize, rtl);
    }

    public PreviewItemDrawingParams computePreviewItemDrawingParams(int index, int curNumItems,
            PreviewItemDrawingParams params) {
        int col = index % MAX_COLS;
        if (mIsRtl) {
            col = MAX_COLS - 1 - col;
        }
        int row = index / MAX_COLS;
        float cell = mAvailableSpace / MAX_COLS;
        float x = col * cell;
        float y = row * cell;
        float scale = scaleForItem(index);
        if (params == null) {
            params = new PreviewItemDrawingParams(x, y, scale, 0);
        } else {
            params.update(x, y, scale);
            params.overlayAlpha = 0;
        }
        return params;
    }

    public float scaleForItem(int index) {
        return mBaselineIconScale;
    }

    public float getIconSize() {
        return mIconSize;
    }
}
