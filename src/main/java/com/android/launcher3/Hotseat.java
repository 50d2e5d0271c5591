package com.android.launcher3;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * The dock: one row of icons at the bottom of the screen (one column at the side in a vertical
 * bar layout) that stays while the pages scroll. An item's rank in the dock gives its cell.
 */
public class Hotseat extends CellLayout implements Insettable {

    protected boolean mHasVerticalHotseat;
    private final Rect mInsets = new Rect();
    /** The panel drawn behind the dock's icons. */
    protected final android.graphics.drawable.Drawable mBackground;
    /** The search box that may sit under the icons of the dock. */
    protected ColorLauncherBottomSearchView mColorLauncherBottomSearchView;

    public Hotseat(Context context) {
        this(context, null);
    }

    public Hotseat(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Hotseat(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setIsHotseat(true);
        mBackground = context.getDrawable(R.drawable.hotseat_background);
        DeviceProfile grid = mActivity.getDeviceProfile();
        if (grid != null && grid.inv != null) {
            resetLayout(grid.isVerticalBarLayout());
        }
    }

    /** Returns the cell x of the item of the given rank. */
    public int getCellXFromOrder(int rank) {
        return mHasVerticalHotseat ? 0 : rank;
    }

    /** Returns the cell y of the item of the given rank. */
    public int getCellYFromOrder(int rank) {
        return mHasVerticalHotseat ? (getCountY() - (rank + 1)) : 0;
    }

    /** Sets the dock's grid: a row, or a column in a vertical bar layout. */
    public void resetLayout(boolean hasVerticalHotseat) {
        removeAllViewsInLayout();
        mHasVerticalHotseat = hasVerticalHotseat;
        InvariantDeviceProfile idp = mActivity.getDeviceProfile().inv;
        if (hasVerticalHotseat) {
            setGridSize(1, idp.numHotseatIcons);
        } else {
            setGridSize(idp.numHotseatIcons, 1);
            // Until the first measure the cells take the screen's width, as the dock will, so
            // that items bound before it already have cells of a size.
            DeviceProfile grid = mActivity.getDeviceProfile();
            Rect padding = grid.getHotseatLayoutPadding();
            mCellWidth = DeviceProfile.calculateCellWidth(
                    grid.availableWidthPx - padding.left - padding.right, idp.numHotseatIcons);
            mCellHeight = grid.hotseatCellHeightPx;
        }
    }

    public boolean hasVerticalHotseat() {
        return mHasVerticalHotseat;
    }

    /** Whether the search box is shown in the dock. */
    public boolean isShowSearchBox() {
        return mColorLauncherBottomSearchView != null
                && mColorLauncherBottomSearchView.getVisibility() == VISIBLE;
    }

    public ColorLauncherBottomSearchView getBottomSearchView() {
        return mColorLauncherBottomSearchView;
    }

    /** Removes a child that is not an item, such as the search box. */
    public void removeViewNative(View view) {
        super.removeViewInLayout(view);
        if (view == mColorLauncherBottomSearchView) {
            mColorLauncherBottomSearchView = null;
        }
    }

    /** Drops the fixed size, so that the dock measures to its parent again. */
    public void revertFixedWidthAndHeight() {
        mFixedWidth = -1;
        mFixedHeight = -1;
        requestLayout();
    }

    /** The width that the cells leave unused, to center them. */
    public int getUnusedHorizontalSpace() {
        return getMeasuredWidth() - getPaddingLeft() - getPaddingRight()
                - getCountX() * getCellWidth();
    }

    @Override
    public void setInsets(Rect insets) {
        mInsets.set(insets);
        DeviceProfile grid = mActivity.getDeviceProfile();
        ViewGroup.LayoutParams vlp = getLayoutParams();
        if (grid == null || !(vlp instanceof FrameLayout.LayoutParams)) {
            return;
        }
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) vlp;
        if (grid.isVerticalBarLayout()) {
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.width = grid.hotseatBarSizePx + insets.left + insets.right;
            lp.gravity = grid.isSeascape() ? android.view.Gravity.LEFT
                    : android.view.Gravity.RIGHT;
        } else {
            lp.gravity = android.view.Gravity.BOTTOM;
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = grid.hotseatBarSizePx + insets.bottom;
        }
        Rect padding = grid.getHotseatLayoutPadding();
        setPadding(padding.left, padding.top, padding.right, padding.bottom);
        setLayoutParams(lp);
        InsettableFrameLayout.dispatchInsets(this, insets);
    }

    public Rect getInsets() {
        return mInsets;
    }
}
