/*
 * Facade over the PagePreviewRoot view found by id in the launcher's layout. Launcher code calls
 * it for state changes, button enabling and refreshes, and each call is forwarded to that view, or
 * skipped if the view was not found. onPageEndTransition and onDropAnimationComplete also require
 * the launcher to be in the PAGE_PREVIEW state. It also reports the preview's size along the axis
 * the bar occupies.
 */
package com.oppo.launcher.pagepreview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.android.launcher3.states.ColorBaseLauncherState;
import com.oppo.launcher.Launcher;
import com.oppo.launcher.R;

public class PagePreviewManager {
    private PagePreviewRoot mPagePreviewLayout;
    private Launcher mLauncher;

    /**
     * The view is looked up once, so it must already be inflated in the launcher. Otherwise
     * mPagePreviewLayout stays null and every forward becomes a no-op.
     */
    public PagePreviewManager(Context launcher){
        mLauncher = (Launcher)Launcher.fromContext(launcher);
        mPagePreviewLayout = (PagePreviewRoot)mLauncher.findViewById(R.id.page_preview_root);
    }
    public PagePreviewRoot getPagePreviewLayout(){
        return mPagePreviewLayout;
    }

    public void onStateEnabled(){
        if (mPagePreviewLayout != null) {
            mPagePreviewLayout.onStateEnabled();
        }
    }

    public void onStateDisabled() {
        if (mPagePreviewLayout != null) {
            mPagePreviewLayout.onStateDisabled();
        }
    }

    public void onStateDisableTransitionEnd() {
        if (mPagePreviewLayout != null) {
            mPagePreviewLayout.onStateDisableTransitionEnd();
            mPagePreviewLayout.setVisibility(View.INVISIBLE);
        }
        // The pages that the preview's moves left empty go with it, as after a drag on the home
        // screen.
        mLauncher.getWorkspace().removeExtraEmptyScreen(true);
    }

    public void onPageEndTransition(){
        // Callbacks that arrive outside the page preview state are ignored.
        if (!isPagePreviewState()) {
            return;
        }
        if (mPagePreviewLayout != null) {
            mPagePreviewLayout.onPageEndTransition();
        }
    }

    public void onStateTransitionEnd(){
        if (mPagePreviewLayout != null) {
            mPagePreviewLayout.onStateTransitionEnd();
        }
    }

    public void onDropAnimationComplete(int currentPage) {
        if (!isPagePreviewState()) {
            return;
        }
        if (mPagePreviewLayout != null) {
            mPagePreviewLayout.onDropAnimationComplete(currentPage);
        }
    }

    private boolean isPagePreviewState() {
        return mLauncher.isInState(ColorBaseLauncherState.PAGE_PREVIEW);
    }

    public void setFolderFormBtnEnable(boolean enable) {
        if (mPagePreviewLayout != null) {
            mPagePreviewLayout.setFolderFormBtnEnable(enable);
        }
    }

    public void setRemoveBtnEnable(boolean enable) {
        if (mPagePreviewLayout != null) {
            mPagePreviewLayout.setRemoveBtnEnable(enable);
        }
    }

    /**
     * Returns an explicit layout height as is. For WRAP_CONTENT or MATCH_PARENT it returns the
     * measured height, which is 0 before the first measure. The cast requires a FrameLayout
     * parent.
     */
    private int getPagePreviewLpHeight() {
        if (mPagePreviewLayout == null) return 0;
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mPagePreviewLayout.getLayoutParams();
        if (lp.height == ViewGroup.LayoutParams.WRAP_CONTENT || lp.height == ViewGroup.LayoutParams.MATCH_PARENT) {
            return mPagePreviewLayout.getMeasuredHeight();
        }
        return lp.height;
    }

    private int getPagePreviewLpWidth() {
        if (mPagePreviewLayout == null) return 0;
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mPagePreviewLayout.getLayoutParams();
        if (lp.width == ViewGroup.LayoutParams.WRAP_CONTENT || lp.width == ViewGroup.LayoutParams.MATCH_PARENT) {
            return mPagePreviewLayout.getMeasuredWidth();
        }
        return lp.width;
    }

    /**
     * A vertical bar sits on a side, so its width is the size that counts; otherwise the bottom
     * bar's height counts. For example, in a vertical bar layout PagePreviewRoot sets the height
     * to MATCH_PARENT and the width to a fixed dimension, and that width is returned here.
     */
    public int getPagePreviewLpSize(boolean isVerticalBar){
        if (isVerticalBar) {
            return getPagePreviewLpWidth();
        } else {
            return getPagePreviewLpHeight();
        }
    }

    public void refreshIconSelectState(View view) {
        if (mPagePreviewLayout != null) {
            mPagePreviewLayout.refreshIconSelectState(view);
        }
    }

    public void setupDefaultButtonState() {
        if (mPagePreviewLayout != null) {
            mPagePreviewLayout.setupDefaultButtonState();
        }
    }

    public void setupCancelButtonState() {
        if (mPagePreviewLayout != null) {
            mPagePreviewLayout.setupCancelButtonState();
        }
    }

    public void updatePreviewListItems() {
        if (mPagePreviewLayout != null) {
            // The root's relayout happens after a 200 ms delay, not at once.
            mPagePreviewLayout.updatePreviewListContainerItems();
        }
    }

}
