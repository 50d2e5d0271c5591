/*
 * Decides whether icon labels need a shadow by sampling wallpaper brightness under the strips
 * where label text is drawn. setShadowStatus first has calculateTextPos rebuild, when needed, a
 * static list of one-line text rectangles for the current workspace page and the hotseat. Each
 * rectangle is then scaled by 0.25 onto the given bitmap, split into nine columns of three rows
 * each, and checked for columns whose brightness contrasts with the wallpaper average. The outcome
 * is kept in a static flag read through isEnableShadowColor, and the static caches are shared
 * across calls, with the list guarded by synchronizing on it.
 */
package com.oppo.launcher.wallpaper;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.View;
import android.widget.TextView;

import com.android.launcher3.BubbleTextView;
import com.android.launcher3.CellLayout;
import com.android.launcher3.Hotseat;
import com.android.launcher3.InvariantDeviceProfile;
import com.android.launcher3.ShortcutAndWidgetContainer;
import com.android.launcher3.Workspace;
import com.android.launcher3.folder.FolderIcon;
import com.oppo.launcher.DebugLog;
import com.oppo.launcher.Launcher;
import com.oppo.launcher.Utilities;

import java.util.ArrayList;

public class ShadowCalculator {

	private static final  String TAG = "ShadowCalculator";
    /**
     * Each label strip is sampled as 9 columns, and each column as 3 horizontal bands.
     */
    private static final int RECT_GRID_COL_MAX = 9;
    private static final int RECT_GRID_ROW_MAX = 3;
    /**
     * A threshold of 230 selects the bright test in calculateTextColor (brightness above 200 after
     * COLOR_FILTER_OFFSET), and 60 selects the dark test (brightness below 90).
     */
    private static final int TEXTCOLOR_FILTER_WHITE = 230;
    private static final int TEXTCOLOR_FILTER_BLACK = 60;

    /**
     * ARGB shadow colors: partly transparent white and faint black.
     */
    static final int SHADOW_COLOR_WHITE = 0xccffffff;
    static final int SHADOW_COLOR_BLACK = 0x33000000;
    
    // Text areas of the icons on the current page and the hotseat
    private static final ArrayList<AppTextPos> sAppTextPos = new ArrayList<AppTextPos>();
    private static boolean sEnableShadowColor = false;

    /**
     * When a second, shifted pass runs, the two passes together must find more than this many
     * contrasting columns.
     */
    private static final int MULTI_WALLPAPER_COLOR_COUNT  = 30;
    private static final int COLOR_FILTER_OFFSET = 30;

    /**
     * Compound top padding of the first BubbleTextView, recomputed only while it is still 0, so a
     * page without one leaves it at 0 and it is retried later.
     */
    private static int sTextViewExtendedPaddingTop = 0;

    /**
     * Line height the list was last built with; a different value forces a rebuild.
     */
    private static int sLineHeight = 0;
    /**
     * Half the gap between a label's first-line bounds and its text size, set by getLineHeight.
     */
    private static int sLinePadding = 0;

    /**
     * The flag is cleared first, so every early return leaves shadows off.
     */
    static void setShadowStatus(Launcher launcher, int pixelWidth, int pixelHeight, Bitmap bitmap,
            int averageValue) {
        String methodName = "calculateWallpaperColor";
        sEnableShadowColor = false;
        synchronized (sAppTextPos) {
            int workspaceMaxIconNum = InvariantDeviceProfile.INSTANCE.get(launcher)
            		.getWorkspacePageAndHotSeatMaxIconNum();
            calculateTextPos(launcher);
            // A short list means the current page or hotseat could not be measured, so no decision
            // is made.
            if (sAppTextPos.size() < workspaceMaxIconNum) {
                DebugLog.w(TAG, methodName + " failed. workspacePageMaxIconNum = " +
                        workspaceMaxIconNum + "  sAppTextPos.size() = " + sAppTextPos.size());
                return;
            }
            // Extra horizontal range when the unscaled bitmap is wider than the screen
            int countMax = 0;
            // Example: pixelWidth 540 on a 1080-wide screen gives 2160 > 1080 and countMax 1080,
            // so the second pass shifts every strip 1080 screen pixels right (270 bitmap pixels).
            if (4 * pixelWidth > Utilities.getScreenWidth()) {
                countMax = 4 * pixelWidth - Utilities.getScreenWidth();
            }
            int colorCount = calculateWallpaperColor(bitmap, pixelWidth, pixelHeight, averageValue, 0);
            if (countMax > 0) {
                int colorCountExtend = calculateWallpaperColor(bitmap, pixelWidth, pixelHeight, averageValue, countMax);
                // With two passes more than 30 columns are needed; with one pass a single
                // contrasting column is enough.
                if ((colorCount + colorCountExtend) > MULTI_WALLPAPER_COLOR_COUNT)
                    sEnableShadowColor = true;
            } else {
                if (colorCount > 0)  sEnableShadowColor = true;
            }
            DebugLog.d(TAG, "calculateWallpaperColor -- sEnableShadowColor = " + sEnableShadowColor );
        }
    }

    /**
     * The list is reused unless the line height changed or its size differs from the
     * page-plus-hotseat icon count; otherwise it is cleared and refilled, page cells first, then
     * hotseat cells.
     */
    private static void calculateTextPos(Launcher launcher) {
        int lineHeight = getLineHeight(launcher);
        DebugLog.debugWallpapers(TAG, "calculateTextPos--->  sTextViewExtendedPaddingTop = " + sTextViewExtendedPaddingTop +
                "  lineHeight = " + lineHeight + "  sLineHeight = " + sLineHeight + "  sAppTextPos.size() = " + sAppTextPos.size());
        int numItems = InvariantDeviceProfile.INSTANCE.get(launcher).getWorkspacePageAndHotSeatMaxIconNum();
        if (sLineHeight != lineHeight || sAppTextPos.size() != numItems) {
            Workspace workspace = launcher.getWorkspace();
            Hotseat hotseat = launcher.getHotseat();
            sAppTextPos.clear();
            sLineHeight = lineHeight;

            if (workspace != null &&  workspace.getChildCount() > 0) {
                int curPageIndex = workspace.getCurrentPage();
                CellLayout cellLayout = (CellLayout) workspace.getPageAt(curPageIndex);

                if (cellLayout != null) {
                    if (sTextViewExtendedPaddingTop == 0) {
                        sTextViewExtendedPaddingTop = getTextViewExtendedPaddingTop(getFirstBubbleTextView(cellLayout));
                    }
                    int workspaceMaxIconNum = InvariantDeviceProfile.INSTANCE.get(launcher).getWorkspaceMaxIconNum();
                    Rect pageRect = new Rect();
                    cellLayout.getGlobalVisibleRect(pageRect);
                    // Cells are filled row-major; with 4 columns, i = 5 gives x = 1, y = 1.
                    for (int i =0; i < workspaceMaxIconNum; ++i) {
                        int x = i % cellLayout.getCountX();
                        int y = i / cellLayout.getCountX(); 
                        Rect rect = new Rect();
                        cellLayout.cellToRect(x, y, 1, 1, rect);
                        // Only the vertical position is made screen-global; the horizontal
                        // position stays as cellToRect returned it.
                        rect.offset(0, pageRect.top);
                        // Skipping the icon's compound padding and half the extra line spacing
                        // leaves a strip just one text line tall.
                        rect.top = rect.top + sTextViewExtendedPaddingTop + sLinePadding;
                        rect.bottom = rect.top + sLineHeight;
                        AppTextPos appText = new AppTextPos();
                        appText.mRect = rect;
                        sAppTextPos.add(appText);
                    }
                } else {
                    DebugLog.debugWallpapers(TAG, "calculateTextPos -- current cellLayout is null! curPageIndex = " +curPageIndex);
                }
            } else {
                DebugLog.debugWallpapers(TAG, "calculateTextPos -- Workspace failed. workspace = null or getChildCount = " + 
                        ((workspace!= null) ? workspace.getChildCount() : -1));
            }
            if (hotseat != null) {
                Rect hotSeatRect = new Rect();
                hotseat.getGlobalVisibleRect(hotSeatRect);
                DebugLog.debugWallpapers(TAG, "calculateTextPos -- hotSeat rect = " + hotSeatRect);

                int max = InvariantDeviceProfile.INSTANCE.get(launcher).getHotSeatMaxIconNum();
                for (int i =0; i < max; ++i) {
                    // Here x equals i and y is always 0, so hotseat cells form a single row.
                    int x = i % max;
                    int y = i / max; 
                    Rect rect = new Rect();
                    hotseat.cellToRect(x, y, 1, 1,  rect );
                    rect.offset(0, hotSeatRect.top); 
                    rect.top = rect.top + sTextViewExtendedPaddingTop + sLinePadding;
                    rect.bottom = rect.top + sLineHeight;
                    AppTextPos appText = new AppTextPos();
                    appText.mRect = rect;
                    sAppTextPos.add(appText);
                    DebugLog.debugWallpapers(TAG, "calculateTextPos--->hotSeat i = " + i + "  r = " + rect);
                }
            } else {
                DebugLog.d(TAG, "calculateTextPos--->hotSeat failed. hotSeat = " + hotseat);
            }
        }
    }

    /**
     * Returns the first BubbleTextView child of the layout, or null when the layout is null or has
     * none.
     */
    private static BubbleTextView getFirstBubbleTextView(CellLayout layout) {
        if (layout == null) return null;
        ShortcutAndWidgetContainer parent = layout.getShortcutsAndWidgets();
        int count = parent.getChildCount();
        for (int i = 0; i < count; i++) {
            View view = parent.getChildAt(i);
            if (view instanceof BubbleTextView) 
                return (BubbleTextView)view;
        }
        return null;
    }

    /**
     * Pages are scanned in order, and the first TextView child decides; a folder contributes its
     * name view. The text size, truncated, is returned, or 36 when nothing is found.
     */
    private static int getLineHeight(Launcher launcher) {
        int defaultHeight = 36;
        if (launcher == null) return defaultHeight;
        Workspace workspace = launcher.getWorkspace();
        if (workspace == null || workspace.getChildCount() <= 0) 
            return defaultHeight;
        for (int i = 0; i < workspace.getChildCount(); ++i) {
            CellLayout cellLayout = (CellLayout) workspace.getPageAt(i);
            if (cellLayout != null && cellLayout.getShortcutsAndWidgets().getChildCount() > 0) {
                for (int j = 0; j < cellLayout.getShortcutsAndWidgets().getChildCount(); ++j) {
                    View view = cellLayout.getShortcutsAndWidgets().getChildAt(j);
                    if (view instanceof FolderIcon) 
                        view = ((FolderIcon)view).getFolderName();
                    if (view instanceof TextView) {
                         Rect rect = new Rect();
                         TextView tv = (TextView)view;
                         tv.getLineBounds(0, rect);
                         int height =(int) (tv.getTextSize());
                         // Example: text size 36 with line bounds 48 tall gives sLinePadding 6;
                         // when the bounds are not taller, sLinePadding keeps its earlier value.
                         if (height < (rect.bottom - rect.top))
                             sLinePadding = (rect.bottom - rect.top - height)/2;
                         return height;
                     }
                }
            }
        }
        return defaultHeight;
    }
    
    private static int getTextViewExtendedPaddingTop(BubbleTextView tv) {
        return (tv != null ? tv.getCompoundPaddingTop() : 0);
    }

    public static boolean isEnableShadowColor() {
    	return sEnableShadowColor;
    }

    /**
     * Returns how many columns contrast, from 0 to 9 per strip, and writes each column's 0 or 1
     * into mPos, so a later pass overwrites an earlier one.
     */
    private static int calculateWallpaperColor(Bitmap bitmap, int pixelWidth, int pixelHeight,
            int averageValue, int offset) {
        if (sAppTextPos.isEmpty()) {
            DebugLog.w(TAG, "calculateWallpaperColor. The sAppTextPos is empty! sAppTextPos = " + sAppTextPos);
            return 0;
        }
        Rect bitmap_rect = new Rect(0, 0, 0, 0);
        Rect scale_rect = new Rect(0, 0, 0, 0);
        DebugLog.debugWallpapers(TAG, "calculateWallpaperColor---> bmpWidth = " + pixelWidth + "  bmpHeight = " + pixelHeight + "  averageValue = " + averageValue);
        int colorCount = 0;
        for (int i = 0; i < sAppTextPos.size(); ++i) {
            AppTextPos appTextPos = sAppTextPos.get(i);
            bitmap_rect.set(appTextPos.mRect);
            bitmap_rect.offset(offset, 0);
            scale_rect.set(bitmap_rect);
            // Flooring the top-left corner and ceiling the bottom-right corner makes the scaled
            // rect cover the whole strip: left 10, top 103, right 130, bottom 139 becomes 2, 25,
            // 33, 35.
            scale_rect.left = (int) Math.floor(scale_rect.left * 0.25f);
            scale_rect.top = (int) Math.floor(scale_rect.top * 0.25f);
            scale_rect.right = (int) Math.ceil(scale_rect.right * 0.25f);
            scale_rect.bottom = (int) Math.ceil(scale_rect.bottom * 0.25f);
            int scale_rect_left = scale_rect.left;
            int width = scale_rect.width();

            for (int j = 0; j < RECT_GRID_COL_MAX; ++j) {
                // Integer division spreads the columns: width 20 gives left offsets
                // 0,2,4,6,8,11,13,15,17, each 2 wide, so a pixel can fall between columns.
                scale_rect.left = scale_rect_left + (width * j / RECT_GRID_COL_MAX);
                scale_rect.right = scale_rect.left + (width / RECT_GRID_COL_MAX);
                appTextPos.mPos[j] = 0;
                int count = 0;
                // On a bright wallpaper (average 196 or more) dark spots are sought, otherwise
                // bright spots; any matching band makes the column count as 1.
                if (averageValue >= 196) {
                    count = calculateTextColor(bitmap, pixelWidth, pixelHeight, TEXTCOLOR_FILTER_BLACK, scale_rect);
                    if (count > 0) {
                        DebugLog.debugWallpapers(TAG, "calculateWallpaperColor---> i = " + i + "  j = " + j  + "  scale_rect = " + scale_rect + "  count = " + count);
                        count = 1;
                    }
                } else {
                    count = calculateTextColor(bitmap, pixelWidth, pixelHeight, TEXTCOLOR_FILTER_WHITE, scale_rect);
                    if (count > 0) {
                        DebugLog.debugWallpapers(TAG, "calculateWallpaperColor---> i = " + i + "  j = " + j  + "  scale_rect = " + scale_rect + "  count = " + count);
                        count = 1;
                    }
                }
                appTextPos.mPos[j] = count;
                colorCount += count;
            }
        }
        return colorCount;
    }

    /**
     * Splits the rect into 3 bands with rounded bounds and returns how many of them, from 0 to 3,
     * pass the brightness test; height 10 gives bands 0-3, 3-7 and 7-10.
     */
    static int calculateTextColor(Bitmap bitmap, int pixelWidth, int pixelHeight, int inputBrightness, Rect rect) {
        int colorCount = 0;
        float height = (float) (rect.height()) / (RECT_GRID_ROW_MAX);
        for (int i = 0; i < RECT_GRID_ROW_MAX; ++i) {
            int brightness = WallpaperUtil.getBitmapBrightnessValue(bitmap,
                    rect.left, rect.top + Math.round(i * height), rect.right, rect.top + Math.round((i + 1) * height));
            // Only the 230 threshold takes this branch; 60 falls to the else and counts bands
            // darker than 90.
            if (inputBrightness > 196)
            {
                if (brightness > (inputBrightness - COLOR_FILTER_OFFSET))
                    colorCount++;
            } else {
                if (brightness < (inputBrightness + COLOR_FILTER_OFFSET)) 
                    colorCount++;
            }
        }
        return colorCount;
    }


    /**
     * One label strip in screen coordinates, with per-column results from the latest sampling
     * pass.
     */
    public static class AppTextPos {
        public Rect mRect = new Rect();
        // total is 9 grids
        public int[] mPos = new int[RECT_GRID_COL_MAX];
        
        public boolean mEnableShadow = false;
        public boolean mNeedCheck = false;

        AppTextPos() {}
    }
}
