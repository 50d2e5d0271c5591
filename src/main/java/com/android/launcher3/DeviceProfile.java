package com.android.launcher3;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.DisplayMetrics;

import com.android.launcher3.icons.ColorDotRenderer;
import com.android.launcher3.icons.DotRenderer;
import com.oppo.launcher.SwitchStateRenderer;


/**
 * The sizes of the launcher's parts on the current display: the cells of the workspace, dock,
 * folders and all apps, their icons and text, and the insets around them. They follow from the
 * display size and the grid of the {@link InvariantDeviceProfile}.
 */
public class DeviceProfile {

    public final InvariantDeviceProfile inv;

    public boolean isMultiWindowMode;
    public boolean isLandscape;
    public boolean isTablet;
    public float mDensity;

    public int widthPx;
    public int heightPx;
    public int availableWidthPx;
    public int availableHeightPx;

    // Workspace
    public final Rect workspacePadding = new Rect();
    public int cellLayoutPaddingLeftRightPx;
    public int desiredWorkspaceLeftRightMarginPx;
    public int workspaceCellPaddingXPx;
    public int cellWidthPx;
    public int cellHeightPx;
    public int iconSizePx;
    public int iconTextSizePx;
    public int iconDrawablePaddingPx;
    public int mIconTextSizeBasePx;
    public float mIconTextSizeScale = 1f;
    /** Draws the selection marks of icons and the delete mark of widgets at this grid's sizes. */
    public final SwitchStateRenderer mSwitchStateRenderer;
    /** How much of the icon's cell the themed icon shape fills, and the offset that follows. */
    public float mStyleBoundFactor = 1f;
    public float mStyleBoundOffset;
    public int mIconVisiableSizePx;

    // Hotseat
    public int hotseatBarSizePx;
    public int hotseatCellHeightPx;

    // Folder
    public int folderIconSizePx;
    public int folderIconOffsetYPx;
    public int folderCellWidthPx;
    public int folderCellHeightPx;
    public int folderChildIconSizePx;
    public int folderChildTextSizePx;
    public int folderChildDrawablePaddingPx;
    public int folderPageSpacingPx;

    // All apps
    public int allAppsCellHeightPx;
    public int allAppsIconSizePx;
    public float allAppsIconTextSizePx;
    public int allAppsIconDrawablePaddingPx;
    public int mAllAppsIconTextSizeBasePx;

    // Navigation bar
    public int mNavBarHeight;
    public boolean mIsNarBarShowingInNavMode;


    public DotRenderer mDotRendererWorkSpace;
    public DotRenderer mDotRendererAllApps;

    // Insets
    private final Rect mInsets = new Rect();
    private final Rect mWorkspaceInsets = new Rect();
    private final Rect mSystemWindowRect = new Rect();
    private final Rect mHotseatPadding = new Rect();

    public DeviceProfile(Context context, InvariantDeviceProfile inv, boolean isMultiWindowMode) {
        this(context, inv, context.getResources().getDisplayMetrics().widthPixels,
                context.getResources().getDisplayMetrics().heightPixels, isMultiWindowMode);
    }

    public DeviceProfile(Context context, InvariantDeviceProfile inv, int width, int height,
            boolean isMultiWindowMode) {
        this.inv = inv;
        this.isMultiWindowMode = isMultiWindowMode;
        Resources res = context.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        mDensity = dm.density;
        widthPx = width;
        heightPx = height;
        availableWidthPx = widthPx;
        availableHeightPx = heightPx;
        isLandscape = widthPx > heightPx;
        isTablet = res.getConfiguration().smallestScreenWidthDp >= 600;

        iconSizePx = (int) (inv.iconSize * mDensity);
        if (iconSizePx <= 0) iconSizePx = (int) (48 * mDensity);
        mIconVisiableSizePx = iconSizePx;
        mIconTextSizeBasePx = (int) ((inv.iconTextSize > 0 ? inv.iconTextSize : 12) * mDensity);
        iconTextSizePx = (int) (mIconTextSizeBasePx * mIconTextSizeScale);
        iconDrawablePaddingPx = (int) (4 * mDensity);
        workspaceCellPaddingXPx = (int) (8 * mDensity);
        cellLayoutPaddingLeftRightPx = (int) (8 * mDensity);
        desiredWorkspaceLeftRightMarginPx = (int) (8 * mDensity);

        hotseatBarSizePx = iconSizePx + (int) (32 * mDensity);
        hotseatCellHeightPx = iconSizePx;

        folderIconSizePx = iconSizePx;
        folderIconOffsetYPx = (iconSizePx - folderIconSizePx) / 2;
        folderChildIconSizePx = iconSizePx;
        folderChildTextSizePx = iconTextSizePx;
        folderChildDrawablePaddingPx = iconDrawablePaddingPx;
        folderCellWidthPx = iconSizePx + 2 * workspaceCellPaddingXPx;
        folderCellHeightPx = iconSizePx + iconDrawablePaddingPx + 2 * iconTextSizePx;
        folderPageSpacingPx = (int) (16 * mDensity);

        allAppsIconSizePx = iconSizePx;
        mAllAppsIconTextSizeBasePx = mIconTextSizeBasePx;
        allAppsIconTextSizePx = iconTextSizePx;
        allAppsIconDrawablePaddingPx = iconDrawablePaddingPx;
        allAppsCellHeightPx = allAppsIconSizePx + allAppsIconDrawablePaddingPx
                + 2 * (int) allAppsIconTextSizePx;

        mDotRendererWorkSpace = new ColorDotRenderer(context, null, iconSizePx, iconSizePx, 1f,
                iconSizePx);
        mDotRendererAllApps = new ColorDotRenderer(context, null, allAppsIconSizePx,
                allAppsIconSizePx, 1f, allAppsIconSizePx);
        mSwitchStateRenderer = new SwitchStateRenderer(context, iconSizePx, mIconVisiableSizePx);
        updateWorkspacePadding();
    }

    /** The size in pixels of one cell of the workspace. */
    public Point getCellSize() {
        return getCellSize(1, 1);
    }

    /** The size in pixels of an item of the given span on the workspace. */
    public Point getCellSize(int spanX, int spanY) {
        return new Point(cellWidthPx * spanX, cellHeightPx * spanY);
    }

    /** Whether all apps shows another number of columns than the workspace. */
    public boolean allAppsHasDifferentNumColumns() {
        return inv.numAllAppsColumns != inv.numColumns;
    }

    public static int calculateCellWidth(int width, int countX) {
        return countX <= 0 ? 0 : width / countX;
    }

    public static int calculateCellHeight(int height, int countY) {
        return countY <= 0 ? 0 : height / countY;
    }

    /** The dock runs down a side of the screen only in landscape on a phone. */
    public boolean isVerticalBarLayout() {
        return isLandscape && !isTablet;
    }

    /** In a vertical bar layout, whether the dock is on the left (seascape). */
    public boolean isSeascape() {
        return isVerticalBarLayout() && mInsets.left > mInsets.right;
    }

    public boolean isSimpleMode() {
        return false;
    }

    /** The profile's sizes and modes, for the logs. */
    public String toShortString() {
        return "DeviceProfile{" + widthPx + "x" + heightPx + ", landscape=" + isLandscape
                + ", multiWindow=" + isMultiWindowMode + ", insets=" + getInsets() + "}";
    }

    public Rect getInsets() {
        return mInsets;
    }

    public void updateInsets(Rect insets) {
        mInsets.set(insets);
        updateWorkspacePadding();
    }

    /** Keeps the insets the root view worked out: the workspace's and the system window's. */
    public void updateColorInsets(Rect workspaceInsets, Rect stableInsets, Rect windowInsets) {
        mWorkspaceInsets.set(workspaceInsets);
        mSystemWindowRect.set(windowInsets);
        availableWidthPx = widthPx - windowInsets.left - windowInsets.right;
        availableHeightPx = heightPx - windowInsets.top - windowInsets.bottom;
    }

    public Rect getWorkspaceInsets() {
        return mWorkspaceInsets;
    }

    public Rect getSystemWindowRect() {
        return mSystemWindowRect;
    }

    private void updateWorkspacePadding() {
        Rect padding = workspacePadding;
        if (isVerticalBarLayout()) {
            if (isSeascape()) {
                padding.set(hotseatBarSizePx, 0, cellLayoutPaddingLeftRightPx, 0);
            } else {
                padding.set(cellLayoutPaddingLeftRightPx, 0, hotseatBarSizePx, 0);
            }
        } else {
            padding.set(desiredWorkspaceLeftRightMarginPx, 0, desiredWorkspaceLeftRightMarginPx,
                    hotseatBarSizePx);
        }
        cellWidthPx = calculateCellWidth(availableWidthPx - padding.left - padding.right,
                Math.max(inv.numColumns, 1));
        cellHeightPx = calculateCellHeight(availableHeightPx - padding.top - padding.bottom
                - mInsets.top - mInsets.bottom, Math.max(inv.numRows, 1));
    }

    /**
     * The padding of the dock's grid inside the dock. The dock keeps clear of the system bars by
     * its margins (ColorHotseat.setWindowInsets), so the insets are no part of its padding.
     */
    public Rect getHotseatLayoutPadding() {
        if (isVerticalBarLayout()) {
            mHotseatPadding.set(0, 0, 0, 0);
        } else {
            int side = desiredWorkspaceLeftRightMarginPx + cellLayoutPaddingLeftRightPx;
            mHotseatPadding.set(side, 0, side, 0);
        }
        return mHotseatPadding;
    }

    /** Like {@link #getHotseatLayoutPadding()}, once the system window insets are known. */
    public Rect getHotseatLayoutPaddingWindowInsets() {
        return new Rect(getHotseatLayoutPadding());
    }

    @Override
    public String toString() {
        return "DeviceProfile{" + widthPx + "x" + heightPx + ", grid " + inv.numColumns + "x"
                + inv.numRows + ", landscape=" + isLandscape + "}";
    }
}
