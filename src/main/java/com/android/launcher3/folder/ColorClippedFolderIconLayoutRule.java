/*
 * Lays out a folder icon's preview as a square grid of equally scaled sub-icons, sized from a
 * per-device preview count and the device profile's style factor. init must run first: it calls
 * the parent init, rewrites the shared static grid size and item limit, and derives the padding,
 * gap, cell size and scale that later calls read. Each preview index becomes a row and column,
 * then pixel offsets.
 */
package com.android.launcher3.folder;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;

import com.android.launcher3.LauncherAppState;
import com.android.launcher3.R;
import com.oppo.launcher.CellLayoutHelper;
import com.oppo.launcher.DebugLog;
import com.oppo.launcher.Launcher;

public class ColorClippedFolderIconLayoutRule extends
        ClippedFolderIconLayoutRule {
    private static final String TAG = "ColorClippedFolderIconLayoutRule";
    private static boolean DEBUG_FOLDER = DebugLog.DEBUG;
    private int mPreviewPadding;
    private int mPreviewSubIconGap;
    private int mPreviewContentSpace;
    private int mBaselineIconSize;
    /**
     * Static, so each init call changes it for every instance; init also sets the inherited item
     * limit to its square.
     */
    public static int MAX_COLS_IN_PREVIEW = 3;

    private float mStyleBoundOffset;

    public void init(Context context, int availableSpace, float iconSize, boolean rtl) {
        init(availableSpace, iconSize, rtl);

        int numFolderPreview = LauncherAppState.getIDP(context).numFolderPreview;
        MAX_COLS_IN_PREVIEW = numFolderPreview;
        MAX_NUM_ITEMS_IN_PREVIEW = numFolderPreview * numFolderPreview;
        Resources res = context.getResources();
        float styleScale = Launcher.fromContext(context).getDeviceProfile().mStyleBoundFactor;
        mStyleBoundOffset = Launcher.fromContext(context).getDeviceProfile().mStyleBoundOffset;

        // Scaled before the content space is derived, so all later measurements share the style
        // scale.
        mAvailableSpace *= styleScale;
        mIconSize *= styleScale;
        mPreviewPadding = Math.round(res.getDimensionPixelSize(R.dimen.folder_preview_padding) * styleScale);
        mPreviewSubIconGap = Math.round(res.getDimensionPixelSize(R.dimen.folder_preview_sub_icon_gap) * styleScale);
        mPreviewContentSpace = (int) (mAvailableSpace - 2 * mPreviewPadding);

        // Cell size from the space left after gaps; for content 78, 3 columns and gap 6: (78 - 12)
        // / 3 = 22, with integer division dropping any remainder.
        mBaselineIconSize = (mPreviewContentSpace - (MAX_COLS_IN_PREVIEW - 1) * mPreviewSubIconGap) / MAX_COLS_IN_PREVIEW;
        // Factor that shrinks a full icon to one cell.
        mBaselineIconScale = (1.0f * mBaselineIconSize) / mIconSize;
        if (DEBUG_FOLDER) {
            DebugLog.d(TAG, "init FolderIconLayout:" +
                    ("mIconSize is :" +
                            mIconSize + "mPreviewContentSpace is :" + mPreviewContentSpace +
                            "mBaselineIconSize is :" + mBaselineIconSize +
                            "mBaselineIconScale is :" + mBaselineIconScale));
        }
    }

    @Override
    public PreviewItemDrawingParams computePreviewItemDrawingParams(int index, int totalNumItems, PreviewItemDrawingParams drawingParams) {
        int row = 0;
        int col = 0;
        // Index -2 goes one row past the last grid row (row 4 for 3 columns), column 0 as passed
        // to invertCellX.
        if (index == -2) {
            row = MAX_COLS_IN_PREVIEW + 1;
            col = CellLayoutHelper.invertCellX(MAX_COLS_IN_PREVIEW, (0 % MAX_COLS_IN_PREVIEW), 1, mIsRtl);
        } else if (index == -3) {
            // Index -3 goes to the last grid row, column 0, since a number modulo itself is 0.
            row = MAX_COLS_IN_PREVIEW - 1;
            col = CellLayoutHelper.invertCellX(MAX_COLS_IN_PREVIEW, (MAX_COLS_IN_PREVIEW % MAX_COLS_IN_PREVIEW), 1, mIsRtl);
        } else {
            // For index 4 with 3 columns, this gives row 1 and column 1 before invertCellX.
            row = index / MAX_COLS_IN_PREVIEW;
            col = CellLayoutHelper.invertCellX(MAX_COLS_IN_PREVIEW, (index % MAX_COLS_IN_PREVIEW), 1, mIsRtl);
        }
        // For column 1, cell 22, gap 6, padding 6 and offset 0: 1 * 28 + 6 + 0 = 34.
        int x = (int) (col * (mBaselineIconSize + mPreviewSubIconGap) + mPreviewPadding + mStyleBoundOffset);
        int y = (int) (row * (mBaselineIconSize + mPreviewSubIconGap) + mPreviewPadding + mStyleBoundOffset);
        float scale = mBaselineIconScale;

        // A given object is updated in place, with its overlay alpha reset to 1.
        if (drawingParams == null) {
            drawingParams = new PreviewItemDrawingParams(x, y, scale, 1.0f);
        } else {
            drawingParams.update(x, y, scale);
            drawingParams.overlayAlpha = 1.0f;
        }
        return drawingParams;
    }

    @Override
    public float scaleForItem(int index) {
        // Every item gets the same scale, whatever its index.
        return mBaselineIconScale;
    }

    private int getStyleOffset() {
        return (int) (getStyleBoundOffset() + getPreviewStyleBoundOffset());
    }

    public float getStyleBoundOffset() {
        return mStyleBoundOffset;
    }

    public float getPreviewStyleBoundOffset() {
        // The style offset scaled down to cell size.
        return mStyleBoundOffset * mBaselineIconScale;
    }


    public Rect getPreviewContentClipRect() {
        // The padded content square, later moved by both the full and the scaled style offset.
        Rect clip = new Rect(mPreviewPadding, mPreviewPadding, mPreviewPadding + mPreviewContentSpace, mPreviewPadding + mPreviewContentSpace);
        clip.offset(getStyleOffset(), getStyleOffset());
        return clip;
    }

}
