/*
 * Works out the per-row and per-column distances that workspace icons travel in a "fallen"
 * animation, and applies them to views. Everything lives in shared static state. initLinesInfo and
 * the view-based initItemFallenDistance must run first, because they set the occupied-row info,
 * the column shift and the icons' original positions. The context-based initItemFallenDistance
 * then reads those values, together with dimension resources and the real screen size, to fill
 * sOffsetY and sOffset56X. getItemFallenDistanceX/Y scale those offsets by an animation ratio, and
 * setFallenIconEndPos applies the full offsets and a scale.
 */
package com.oppo.launcher.util;

import android.content.Context;
import android.view.View;

import com.android.launcher3.BubbleTextView;
import com.android.launcher3.Utilities;
import com.android.launcher3.folder.FolderIcon;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.model.data.LauncherAppWidgetInfo;
import com.oppo.launcher.DebugLog;
import com.oppo.launcher.R;
import com.oppo.launcher.UiConfig;

public class IconFallenUtils{
    private static final String TAG = "IconFallenUtils";
    /**
     * Read from a dimension resource; it sets the spacing used when end rows are placed and the
     * workspace offset is derived.
     */
    public static float sThresholdValue;

    /**
     * Holds a resource value at first, then is replaced by a derived upward shift, clamped between
     * the max and min workspace offsets.
     */
    public static float sOffsetYWorkSpace;
    public static float sOffsetYHotset;

    private static float sMaxWorkspaceUpOffset;
    private static float sMinWorkspaceUpOffset;

    private static float sPaddingBottom;
    private static float sPaddingTop;

    /**
     * Zero when no navigation bar shows; otherwise it is added to the top padding and subtracted
     * from every row offset.
     */
    public static float sNavigationOffset;

    public static float sFallenIconPivotY;
    public static float sFallenIconPivotYRowGrid4;

    /**
     * Arrays are indexed by transformed row (6 slots) or column (5 slots), so a grid narrower or
     * shorter than 5x6 maps into the high end of the column range or the rows chosen by
     * transformCellY.
     */
    public static float[] sOffsetY = new float[6];
    public static float[] sOffset56X = new float[5];

    public static float[] sOriginalPositionY = new float[6];
    public static float[] sOriginalPositionX = new float[5];

    /**
     * sEndPosition56X holds per-column distances from the right screen edge. sEndPosition56Y
     * starts as per-row resource values and is turned into end positions by the context-based
     * init.
     */
    public static float[] sEndPosition56Y = new float[6];
    public static float[] sEndPosition56X = new float[5];

    /**
     * Set by the view-based initItemFallenDistance to 5 minus the column count; a 4-column grid
     * gives 1, so cellX 0 uses slot 1.
     */
    public static int sTransformCellX = 0;
    public static int sTransformCellY = 0;

    /**
     * Fraction of an icon's height added to its top to get the vertical point stored as its
     * original row position.
     */
    public static final float BUBBLEVIEW_RADIO = 0.39285713F;

    /**
     * Window positions recorded by initItemFallenEndPosition, indexed [transformed
     * column][transformed row].
     */
    public static int[][] sPostionX = new int[5][6];
    public static int[][] sPostionY = new int[5][6];

    /**
     * Number of occupied rows and the first and last occupied row; transformCellY and the boundary
     * checks read them, so initLinesInfo must run before either.
     */
    private static int sLines;
    private static int sfirstLine;
    private static int sLastLine;


    /**
     * Items whose tag is null are skipped; two items in the same transformed cell overwrite each
     * other's stored position.
     */
    public static void initItemFallenEndPosition (View item) {
        ItemInfo itemInfo = (ItemInfo) item.getTag();
        if (itemInfo != null) {
            int[] location = new int[2];
            item.getLocationInWindow(location);
            sPostionX[transformCellX(itemInfo.cellX)][transformCellY(itemInfo.cellY)] = location[0];
            sPostionY[transformCellX(itemInfo.cellX)][transformCellY(itemInfo.cellY)] = location[1];
            DebugLog.debug(TAG, "initItemFallenEndPosition sEndPositionX[" + transformCellX(itemInfo.cellX) + "]="+ location[0] +
                    "  sEndPositionY[" + transformCellY(itemInfo.cellY) + "]="+ location[1]);
        }
    }

    /**
     * Reads back what initItemFallenEndPosition stored for this item's cell, or {0, 0} when the
     * tag is null.
     */
    public static int [] getEndPos(View item) {
        ItemInfo itemInfo = (ItemInfo) item.getTag();
        int [] tempPoint = new int[2];
        if (itemInfo != null) {
            tempPoint[0] = sPostionX[transformCellX(itemInfo.cellX)][transformCellY(itemInfo.cellY)];
            tempPoint[1] = sPostionY[transformCellX(itemInfo.cellX)][transformCellY(itemInfo.cellY)];
        }
        return tempPoint;
    }

    public static void initLinesInfo(int lines, int firstLine, int lastLine ){
        sLines = lines;
        sfirstLine = firstLine;
        sLastLine = lastLine;
    }

    public static void initItemFallenDistance (View child) {
        // These shifts depend on the current grid, so they are refreshed on every call before any
        // index below is computed.
        sTransformCellX = 5 - UiConfig.getCols();
        sTransformCellY = 6 - UiConfig.getRows();
        ItemInfo item = (ItemInfo) child.getTag();
        int[] location = new int[2];
        child.getLocationInWindow(location);
        // Widgets record no original position, so their columns and rows take whatever icons on
        // the same line stored.
        if ( ! (item instanceof LauncherAppWidgetInfo)) {
            sOriginalPositionY[transformCellY(item.cellY)] = location[1] + (int)(child.getHeight() * BUBBLEVIEW_RADIO);
            if (Utilities.isRtl(child.getContext().getResources())) {
                // In RTL, cellX 0 on a 5-column grid gives cellXMirror 4, so the view's position
                // is stored under the column it shows in.
                int cellXMirror = 4- sTransformCellX-item.cellX;
                sOriginalPositionX[transformCellX(cellXMirror)] = location[0] + child.getWidth() / 2;
                // Also fills the opposite column with the reflection across the screen width; on a
                // 1080-wide screen a centre of 108 in slot 4 puts 972 in slot 0.
                sOriginalPositionX[4 - cellXMirror] = com.oppo.launcher.Utilities.getRealScreenWidth() - sOriginalPositionX[transformCellX(cellXMirror)];
            } else {
               sOriginalPositionX[transformCellX(item.cellX)] = location[0] + child.getWidth() / 2;
               // With a width of 1080 and cellX 0 centred at 108, slot 0 holds 108 and slot 4
               // holds 972.
               sOriginalPositionX[4 - item.cellX] = com.oppo.launcher.Utilities.getRealScreenWidth() - sOriginalPositionX[transformCellX(item.cellX)];
            }
        }
        DebugLog.debug(TAG, "initItemFallenDistance BubbleTextView sOriginalPositionY[" + transformCellY(item.cellY) + "]="
                + location[1] + "  sOriginalPositionX[" + transformCellX(item.cellX) + "]=" + location[0] );
    }

    /**
     * Puts the view straight at its final fallen state: the full row offset (no ratio), the column
     * offset signed by direction, and the given scale on both axes.
     */
    public static void setFallenIconEndPos(Context context, int direction, View child, float scale) {
        ItemInfo item = (ItemInfo) child.getTag();
        child.setTranslationY(sOffsetY[transformCellY(item.cellY)]);

        // direction 0 moves the icon to the left using the mirrored column, otherwise to the right
        int mapDirection = direction == 0 ? -1 : 1;
        int offset56XIndex = direction == 0 ? (5 -item.cellX - 1) : transformCellX(item.cellX);
        if (Utilities.isRtl(context.getResources())) {
            // RTL swaps the roles of the two directions, so direction 1 uses the mirrored column
            // there.
            offset56XIndex = direction == 1 ? (5 -item.cellX - 1) : transformCellX(item.cellX);
        }
        child.setTranslationX(mapDirection * sOffset56X[offset56XIndex]);

        child.setScaleX(scale);
        child.setScaleY(scale);
    }

    public static float getScaleCenterY(){
        // A 4-row grid uses its own pivot resource; every other row count shares
        // sFallenIconPivotY.
        return  UiConfig.getRows() == 4 ? sFallenIconPivotYRowGrid4 : sFallenIconPivotY;
    }

    public static float getsThresholdValue() {
        return sThresholdValue;
    }

    /**
     * Needs the original positions and line info already recorded, since the offsets below
     * subtract sOriginalPositionX/Y and the boundary checks use sfirstLine and sLastLine.
     */
    public static void initItemFallenDistance(Context context, float hotseatPaddingBottom) {
        DebugLog.debug(TAG, " sTransformCellX=" + sTransformCellX + " sTransformCellY = " + sTransformCellY);
        sFallenIconPivotY = context.getResources().getDimensionPixelOffset(R.dimen.icon_fallen_scaley_center);
        sFallenIconPivotYRowGrid4 = context.getResources().getDimensionPixelOffset(R.dimen.icon_fallen_scaley_center_row_grid_4);
        sOffsetYHotset = context.getResources().getDimensionPixelOffset(R.dimen.icon_fallen_hotseat_translation_y);

        sOffsetYWorkSpace = context.getResources().getDimensionPixelOffset(R.dimen.icon_fallen_workspace_translation_y);
        sThresholdValue = context.getResources().getDimensionPixelOffset(R.dimen.icon_fallen_max_distance);

        sPaddingBottom = context.getResources().getDimensionPixelOffset(R.dimen.icon_fallen_padding_bottom);

        // Negated, so the max upward offset is the lower clamp bound and the min offset is the
        // upper one.
        sMaxWorkspaceUpOffset = context.getResources().getDimensionPixelOffset(R.dimen.icon_fallen_workspace_max_y_offset) * (-1);
        sMinWorkspaceUpOffset = context.getResources().getDimensionPixelOffset(R.dimen.icon_fallen_workspace_min_y_offset);

        sEndPosition56X[0] = context.getResources().getDimensionPixelOffset(R.dimen.icon_fallen_56_first_row_end_position_padding_bottom);
        sEndPosition56X[1] = context.getResources().getDimensionPixelOffset(R.dimen.icon_fallen_56_second_row_end_position_padding_bottom);
        sEndPosition56X[2] = context.getResources().getDimensionPixelOffset(R.dimen.icon_fallen_56_three_row_end_position_padding_bottom);
        sEndPosition56X[3] = context.getResources().getDimensionPixelOffset(R.dimen.icon_fallen_56_four_row_end_position_padding_bottom);
        sEndPosition56X[4] = context.getResources().getDimensionPixelOffset(R.dimen.icon_fallen_56_five_row_end_position_padding_bottom);

        sEndPosition56Y[0] = context.getResources().getDimensionPixelOffset(R.dimen.icon_fallen_56_first_line_end_position_padding_bottom);
        sEndPosition56Y[1] = context.getResources().getDimensionPixelOffset(R.dimen.icon_fallen_56_second_line_end_position_padding_bottom);
        sEndPosition56Y[2] = context.getResources().getDimensionPixelOffset(R.dimen.icon_fallen_56_three_line_end_position_padding_bottom);
        sEndPosition56Y[3] = context.getResources().getDimensionPixelOffset(R.dimen.icon_fallen_56_four_line_end_position_padding_bottom);
        sEndPosition56Y[4] = context.getResources().getDimensionPixelOffset(R.dimen.icon_fallen_56_five_line_end_position_padding_bottom);
        sEndPosition56Y[5] = context.getResources().getDimensionPixelOffset(R.dimen.icon_fallen_56_six_line_end_position_padding_bottom);

        if (!com.oppo.launcher.Utilities.isNarBarShowingInNavMode(context)) {
            sNavigationOffset = 0;
            sPaddingTop = context.getResources().getDimensionPixelOffset(R.dimen.icon_fallen_padding_top);
        } else {
            sNavigationOffset = context.getResources().getDimensionPixelOffset(R.dimen.icon_fallen_offset_have_navigation_bar_padding_bottom);
            sPaddingTop = context.getResources().getDimensionPixelOffset(R.dimen.icon_fallen_padding_top) + sNavigationOffset;
        }

        // With screen height 2400, hotseatPaddingBottom 200 and threshold 100, end_tenp is 2350.
        float end_tenp = com.oppo.launcher.Utilities.getRealScreenHeight() - hotseatPaddingBottom + sThresholdValue/2;

        for (int i=0; i<6; i++) {
            // Each row gains end_tenp minus 2.5 thresholds; with the numbers above that adds 2100
            // to each resource value.
            sEndPosition56Y[i] = sEndPosition56Y[i] + end_tenp - sThresholdValue/2 * 5;
            DebugLog.d(TAG, "sEndPosition56Y[" + i + "]===" + sEndPosition56Y[i]);
        }

        // Boundary correction must precede the offset loops, because they read the shifted end
        // positions.
        boundaryCheck();
        // With base 0 and the numbers above this gives 0 - 2350 + 300 = -2050, before the clamp
        // that follows.
        sOffsetYWorkSpace = sOffsetYWorkSpace - end_tenp + 3 * sThresholdValue;

        if (sOffsetYWorkSpace < sMaxWorkspaceUpOffset) {
            sOffsetYWorkSpace = sMaxWorkspaceUpOffset;
        } else if (sOffsetYWorkSpace > sMinWorkspaceUpOffset) {
            sOffsetYWorkSpace = sMinWorkspaceUpOffset;
        }

        for (int i=0; i < 5; i++) {
            // Distance from the icon's centre to a point sEndPosition56X[i] in from the right
            // edge; the callers negate it for leftward moves.
            sOffset56X[i] = com.oppo.launcher.Utilities.getRealScreenWidth() -sEndPosition56X[i] - sOriginalPositionX[i];
            DebugLog.debug(TAG, "initItemFallenDistance sScreenWidth = "+ com.oppo.launcher.Utilities.getRealScreenWidth() + " offset56x["+i+"]="+sOffset56X[i] );
        }
        for (int i=0; i<6; i++){
            // The workspace and navigation offsets are subtracted here, so each icon's translation
            // excludes the shift already made by the workspace.
            sOffsetY[i] = com.oppo.launcher.Utilities.getRealScreenHeight() -sEndPosition56Y[i] - sOriginalPositionY[i] - sOffsetYWorkSpace - sNavigationOffset;
            DebugLog.debug(TAG, "initItemFallenDistance sScreenHeight = "+ com.oppo.launcher.Utilities.getRealScreenHeight() + " offsety["+i+"]="+sOffsetY[i] );
        }
    }

    /**
     * Only one correction runs: when the top row was moved down, the bottom check is skipped even
     * if the last row then falls below the bottom padding.
     */
    private static void boundaryCheck() {
        boolean hasTopBoundary = topBoundaryChcek();
        if (!hasTopBoundary) {
            bottomBoundaryChcek();
        }
    }

    /**
     * If the first occupied row's end lies above screen height minus sPaddingTop, all six rows
     * shift by the excess. With height 2400, padding 400 and a first end of 2100, each row drops
     * by 100. It returns false and changes nothing when the excess is zero or negative.
     */
    private static boolean topBoundaryChcek() {
        boolean outOfBound = false;
        float topBoundary = com.oppo.launcher.Utilities.getRealScreenHeight() - sPaddingTop;
        float value = sEndPosition56Y[transformCellY(sfirstLine)] - topBoundary;
        if (value < 0.0f || value == 0.0f) {
            return outOfBound;
        }
        outOfBound = true;
        for (int i=0; i<6; i++ ){
            sEndPosition56Y[i] = sEndPosition56Y[i] - value;
        }
        return outOfBound;
    }

    /**
     * If the last occupied row's end is below sPaddingBottom, all rows rise until it equals
     * sPaddingBottom. Both branches give sPaddingBottom minus bottomValue: padding 50 with a
     * bottom of -20 adds 70, and a bottom of 30 adds 20.
     */
    private static void bottomBoundaryChcek() {
        float bottomValue = sEndPosition56Y[transformCellY(sLastLine)];
        if (bottomValue > sPaddingBottom  || bottomValue ==  sPaddingBottom) {
            return;
        }
        float offset = 0.0f;
        if (bottomValue < 0.0f) {
            offset = sPaddingBottom + Math.abs(bottomValue);
        } else if (bottomValue < sPaddingBottom) {
            offset = sPaddingBottom - bottomValue;
        }
        for (int i=0; i< 6; i++) {
            sEndPosition56Y[i] = sEndPosition56Y[i] + offset;
        }
    }

    /**
     * Returns the ratio times this row's full offset; a ratio of 0.5 with sOffsetY[2] = 800 gives
     * 400.
     */
    public static float getItemFallenDistanceY(View child, float gridFallenRatioY) {
        float offset = 0;
        ItemInfo item = (ItemInfo) child.getTag();
        int index = -1;
        // Icons, folders and widgets use the transformed row, and other views get 0. The rows
        // are mapped from the icons alone, so a widget's row is kept within the six rows.
        if ((child instanceof BubbleTextView) || (child instanceof FolderIcon)) {
            index = transformCellY(item.cellY);
            offset = gridFallenRatioY * sOffsetY[index];
            DebugLog.debug(TAG, "getItemFallenDistance" + " offset = " + offset
                    + " sOffsetY[" + index + "]=" + sOffsetY[index] + " title = " + item.title);
        } else if (item instanceof LauncherAppWidgetInfo) {
            // A transformed row of 7 is clamped to 5, and -1 to 0.
            offset = gridFallenRatioY * sOffsetY[Utilities.boundToRange(transformCellY(item.cellY),
                    0, sOffsetY.length - 1)];
        }
        return offset;
    }

    // Shifts a cell row so the occupied lines map onto the fixed six-row layout.
    private static int transformCellY(int cellY) {
        // Row counts whose first line already sits where the layout expects are left unchanged.
        // Otherwise occupied rows shift down or up by one to three, so that, for example, two
        // lines starting at row 1 with sLastLine 2 map row 1 to 2. Combinations outside these
        // lists fall through unchanged, with negatives raised to 0.
        int realCellY = cellY;
        if ((sLines == 1 && sfirstLine == 2) || (sLines == 2 && sfirstLine == 2) || (sLines == 3 && sfirstLine == 2)
                || (sLines == 4 && sfirstLine == 1) || sLines == 5 || sLines == 6) {
            return realCellY;
        }
        if (((sLines == 1 && sfirstLine == 1) || (sLines == 2 && sfirstLine == 1)
                || (sLines == 3 && sfirstLine == 1) || (sLines == 4 && sfirstLine == 0)) && sLastLine < 5) {
            return cellY + 1;
        } else if (((sLines == 1 && sfirstLine == 0) || (sLines == 2 && sfirstLine == 0)
                || (sLines == 3 && sfirstLine == 0)) && sLastLine < 4) {
            return cellY + 2;
        } else if (((sLines == 1 && sfirstLine == 3) || (sLines == 2 && sfirstLine == 3))
                && sfirstLine > 0) {
            return cellY - 1;
        } else if (((sLines == 1 && sfirstLine == 4) || (sLines == 2 && sfirstLine == 4)
                || (sLines == 3 && sfirstLine == 3) || (sLines == 4 && sfirstLine == 2))
                && sfirstLine > 1) {
            return cellY - 2;
        } else if (sLines == 1 && sfirstLine == 5 && sfirstLine > 2) {
            return cellY - 3;
        }
        return Math.max(realCellY, 0);
    }

    private static int transformCellX(int cellX) {
        return cellX + sTransformCellX;
    }

    /**
     * Direction 0 gives a negative offset read from the mirrored column 4 - cellX: cellX 1 with
     * ratio 0.5 in LTR yields -0.5 * sOffset56X[3]. Any other direction gives a positive offset
     * from the transformed column, and RTL swaps the two. Widgets are included here, unlike in the
     * row setup.
     */
    public static float getItemFallenDistanceX(Context context, View child, float gridFallenRatioX, int direcition) {
        float offset = 0;
        ItemInfo item = (ItemInfo) child.getTag();
        if (  (child instanceof BubbleTextView) || (child instanceof FolderIcon) || (item instanceof LauncherAppWidgetInfo)) {
            int mapDirection = direcition == 0 ? -1 : 1;
            int offset56XIndex = direcition == 0 ? (5 -item.cellX - 1) : transformCellX(item.cellX);
            if (Utilities.isRtl(context.getResources())) {
                offset56XIndex = direcition == 1 ?  (5 -item.cellX - 1) : transformCellX(item.cellX);
            }
            offset = mapDirection * gridFallenRatioX * sOffset56X[offset56XIndex];
            DebugLog.debug(TAG, "getItemFallenDistanceX" + " offset = " + offset
                    + " sOffset56X[" + offset56XIndex + "]=" + sOffset56X[offset56XIndex] + " title = " + item.title);
        }
        return offset;
    }
}
