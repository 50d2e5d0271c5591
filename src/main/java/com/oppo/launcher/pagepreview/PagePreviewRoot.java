/*
 * Root layout of the page preview UI, holding a list container and a button container that are
 * found by id after inflation. State and button calls from PagePreviewManager are relayed to those
 * children, skipping any that were not found. setWindowInsets docks the root from the device
 * profile: as a side strip in vertical bar layouts, and otherwise as a bottom strip whose height
 * and padding depend on whether there is a bottom inset. Enabling runs onStateEnabled and then
 * onStateTransitionEnd; disabling runs onStateDisabled and then onStateDisableTransitionEnd. The
 * list container is told false for the first call of each pair and true for the second.
 */
package com.oppo.launcher.pagepreview;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.android.launcher3.DeviceProfile;
import com.android.launcher3.SystemWindowInsettable;
import com.oppo.launcher.DebugLog;
import com.oppo.launcher.Launcher;
import com.oppo.launcher.R;

public class PagePreviewRoot extends RelativeLayout
        implements SystemWindowInsettable {
    private static final String TAG = "PagePreviewRoot";
    private static final boolean DEBUG_ENABLE = false;

    private Launcher mLauncher;
    private PagePreviewListContainer mPagePreviewListContainer;
    private PagePreviewButtonContainer mButtonContainer;

    public PagePreviewRoot(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagePreviewRoot(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mLauncher = (Launcher) Launcher.fromContext(context);
        if (DebugLog.DEBUG_DRAW_BACKGROUND) {
            setBackgroundResource(R.drawable.debug_draw_background_green);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Either child is null if its id is absent. The forwarding methods check for that, but
        // setWindowInsets uses the list container directly.
        mPagePreviewListContainer = (PagePreviewListContainer) findViewById(R.id.page_preview_list_container);
        mButtonContainer = (PagePreviewButtonContainer) findViewById(R.id.btn_container);
    }

    public void notifyDragVisualizeDrop() {
        if (mPagePreviewListContainer != null) {
            mPagePreviewListContainer.notifyDragVisualizeDrop();
        }
    }

    public void updatePreviewListContainerItems() {
        if (mPagePreviewListContainer != null) {
            // Posted on the list container, but the lambda calls the root's own requestLayout
            // after 200 ms.
            mPagePreviewListContainer.postDelayed(() -> requestLayout(), 200);
        }
    }

    @Override
    public void setWindowInsets(Rect windowInsets) {
        DebugLog.d(TAG, "setWindowInsets: windowInsets=" + windowInsets);
        // The cast requires a FrameLayout parent. The params are changed in place and reapplied at
        // the end so the new values take effect.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();

        DeviceProfile grid = mLauncher.getDeviceProfile();
        // In vertical bar layouts the root fills the height, and its width uses the
        // shown-navigation bar height dimension as its thickness. Seascape docks left and takes
        // the left, top and bottom insets as margins; otherwise it docks right and takes the
        // right, top and bottom insets.
        if (grid.isVerticalBarLayout()) {
            lp.height = LayoutParams.MATCH_PARENT;
            if (grid.isSeascape()) {
                // Seascape: dock to the left edge
                lp.gravity = Gravity.LEFT;
                lp.width = mLauncher.getResources()
                        .getDimensionPixelOffset(R.dimen.bottom_bar_container_height_show_nav);
                lp.leftMargin = windowInsets.left;
                lp.topMargin = windowInsets.top;
                lp.rightMargin = 0;
                lp.bottomMargin = windowInsets.bottom;
            } else {
                // Landscape: dock to the right edge
                lp.gravity = Gravity.RIGHT;
                lp.width = mLauncher.getResources()
                        .getDimensionPixelOffset(R.dimen.bottom_bar_container_height_show_nav);
                lp.leftMargin = 0;
                lp.topMargin = windowInsets.top;
                lp.rightMargin = windowInsets.right;
                lp.bottomMargin = windowInsets.bottom;
            }

            // Clears any top and bottom padding that an earlier horizontal-layout call set.
            setPadding(getPaddingLeft(), 0, getPaddingRight(), 0);
        } else {
            lp.width = LayoutParams.MATCH_PARENT;

            // A bottom inset gives the shorter shown-navigation height with no top padding, and
            // uses the matching bottom padding and list offset.
            if (windowInsets.bottom > 0) {
                lp.height = mLauncher.getResources()
                        .getDimensionPixelOffset(R.dimen.bottom_bar_container_height_show_nav);

                int paddingBottom = getResources()
                        .getDimensionPixelSize(R.dimen.page_preview_root_padding_bottom_with_nav);
                setPadding(getPaddingLeft(), 0, getPaddingRight(), paddingBottom);
                mPagePreviewListContainer.setTranslationY(getResources()
                        .getDimensionPixelSize(R.dimen.page_preview_lis_container_translate_y_with_nav));
            } else {
                // With no bottom inset the taller hidden-navigation height is used. The top
                // padding is half the difference between the two heights; for example, 200 and 160
                // give 20.
                lp.height = mLauncher.getResources()
                        .getDimensionPixelOffset(R.dimen.bottom_bar_container_height_hide_nav);
                int taskbarBgHeight = mLauncher.getResources()
                        .getDimensionPixelOffset(R.dimen.bottom_bar_container_height_show_nav);

                int paddingBottom = getResources()
                        .getDimensionPixelSize(R.dimen.page_preview_root_padding_bottom_without_nav);
                setPadding(getPaddingLeft(), (lp.height - taskbarBgHeight) / 2 , getPaddingRight(), paddingBottom);
                mPagePreviewListContainer.setTranslationY(getResources()
                        .getDimensionPixelSize(R.dimen.page_preview_lis_container_translate_y_without_nav));
            }
            // Docks at the bottom, with the side insets as margins and a bottom margin equal to
            // the bottom inset.
            lp.gravity = Gravity.BOTTOM;
            lp.leftMargin = windowInsets.left;
            lp.topMargin = 0;
            lp.rightMargin = windowInsets.right;
            lp.bottomMargin = windowInsets.bottom;
        }

        setLayoutParams(lp);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (DebugLog.DEBUG_LAYOUT) {
            DebugLog.debugLayout(TAG, "onLayout, changed = " + changed + ", l = " + l + ", t = " + t + ", r = " + r + ", b = " + b
                    + ", this = " + this);
        }
        super.onLayout(changed, l, t, r, b);
    }

    /**
     * Shows the root first, then refreshes the list container, the button mode and colors, and
     * starts the buttons' entry animation.
     */
    public void onStateEnabled(){
        setVisibility(View.VISIBLE);

        if (mPagePreviewListContainer != null) {
            mPagePreviewListContainer.onPagePreviewStateEnable(false);
            mPagePreviewListContainer.updateIndicatorColor();
        }

        if (mButtonContainer != null) {
            mButtonContainer.checkLauncherModeChanged();
            mButtonContainer.setVisibility(VISIBLE);
            mButtonContainer.updatePagePreviewButtonColor();
            mButtonContainer.startEntryAnimation();
        }
    }

    /**
     * Only the list container is told. The root and buttons stay visible until
     * onStateDisableTransitionEnd.
     */
    public void onStateDisabled() {
        if (mPagePreviewListContainer != null) {
            mPagePreviewListContainer.onPagePreviewStateDisable(false);
        }
    }

    public void onStateDisableTransitionEnd() {
        setVisibility(View.INVISIBLE);
        if (mPagePreviewListContainer != null) {
            mPagePreviewListContainer.onPagePreviewStateDisable(true);
        }

        if (mButtonContainer != null) {
            mButtonContainer.setVisibility(INVISIBLE);
        }
    }

    public void onPageEndTransition(){
        if (mPagePreviewListContainer != null) {
            mPagePreviewListContainer.onPageEndTransition();
        }
    }

    /**
     * Completes enabling with true and makes sure the buttons are visible.
     */
    public void onStateTransitionEnd(){
        if (mPagePreviewListContainer != null) {
            mPagePreviewListContainer.onPagePreviewStateEnable(true);
        }

        if (mButtonContainer != null) {
            mButtonContainer.setVisibility(VISIBLE);
        }
    }

    public void onDropAnimationComplete(int currentPage) {
        if (mPagePreviewListContainer != null) {
            mPagePreviewListContainer.onDropAnimationComplete(currentPage);
        }
    }

    public void setFolderFormBtnEnable(boolean enable){
        if (mButtonContainer != null) {
            mButtonContainer.setFolderFormBtnEnable(enable);
        }
    }

    public void setRemoveBtnEnable(boolean enable){
        if (mButtonContainer != null) {
            mButtonContainer.setRemoveBtnEnable(enable);
        }
    }

    /**
     * Invalidates the current preview page so that the given view's selection state is redrawn.
     */
    public void refreshIconSelectState(View view) {
        if (mPagePreviewListContainer != null) {
            mPagePreviewListContainer.invalidateCurrentPreviewPage(view);
        }
    }

    public void setupDefaultButtonState() {
        if (mButtonContainer != null) {
            mButtonContainer.setupDefaultButtonState();
        }
    }

    public void setupCancelButtonState() {
        if (mButtonContainer != null) {
            mButtonContainer.setupCancelButtonState();
        }
    }
}
