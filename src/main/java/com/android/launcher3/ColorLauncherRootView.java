/*
 * Works out the launcher's insets from the current DeviceProfile and the stored status and
 * navigation bar heights, then sends them on to children. Two rects are computed: mStableInsets
 * becomes the root view's insets and goes to DeviceProfile.updateInsets, while mWorkspaceInset
 * goes with them to updateColorInsets. The raw system insets are kept in mWindowInsets and passed
 * to direct children that implement SystemWindowInsettable. handleSystemWindowInsets is the full
 * path: it refreshes the bar heights, fixes the workspace bottom padding, and reapplies launcher
 * state when the stable insets change.
 */
package com.android.launcher3;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.android.quickstep.util.LayoutUtils;
import com.oppo.launcher.DebugLog;

public class ColorLauncherRootView extends LauncherRootView {
    private static final String TAG = "ColorLauncherRootView";
    // inset for color os.
    private final Rect mWorkspaceInset = new Rect();
    /**
     * Insets given to setInsets and DeviceProfile.updateInsets. updateInsetWithDeviceProfile
     * rewrites all four sides on every pass.
     */
    private Rect mStableInsets = new Rect();
    /**
     * Last raw system insets sent to children. setSystemWindowInsets compares against it to skip a
     * repeat dispatch.
     */
    private Rect mWindowInsets = new Rect();
    private final Launcher mLauncher;
    // status height.
    private int mStatusHeight;
    // navigation height.
    private int mNavBarHeight;

    public ColorLauncherRootView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Both heights are read once here. Only handleSystemWindowInsets refreshes them; the other
        // inset paths use the stored values.
        this.mNavBarHeight = com.oppo.launcher.Utilities.getNavigationBarHeight(context, true);
        this.mStatusHeight = com.oppo.launcher.Utilities.getStatusBarHeight(context, true);
        this.mLauncher = Launcher.getLauncher(context);
    }

    /**
     * Recomputes with the stored bar heights and pushes the result on. Unlike
     * handleSystemWindowInsets, it neither refreshes the heights nor reapplies launcher state.
     */
    @Override
    protected void refreshSystemWindowInsets(Rect insets) {
        DeviceProfile dp = this.mLauncher.getDeviceProfile();
        updateInsetWithDeviceProfile(dp, this.mStableInsets, this.mWorkspaceInset);
        this.mLauncher.getDeviceProfile().updateColorInsets(this.mWorkspaceInset, this.mStableInsets, insets);
        this.mLauncher.getDeviceProfile().updateInsets(this.mStableInsets);
        setInsets(this.mStableInsets);
        setSystemWindowInsets(insets);
    }

    @Override
    protected void handleSystemWindowInsets(Rect insets) {
        DebugLog.d(TAG, "handleSystemWindowInsets, insets = " + insets);
        updateNavAndStatusHeight();
        boolean isMultiWindowMode = this.mLauncher.isInMultiWindowMode();
        boolean resetState = false;
        this.mStableInsets.set(insets);
        DeviceProfile dp = this.mLauncher.getDeviceProfile();
        updateInvWorkspaceExtraPaddingBottom(dp, isMultiWindowMode, insets);
        updateInsetWithDeviceProfile(dp, this.mStableInsets, this.mWorkspaceInset);
        this.mLauncher.getDeviceProfile().updateColorInsets(this.mWorkspaceInset, this.mStableInsets, insets);
        this.mLauncher.getDeviceProfile().updateInsets(this.mStableInsets);
        // This must run before setInsets replaces mInsets. After that call the two rects would
        // always match, so the state reapply would never run.
        if (!this.mStableInsets.equals(this.mInsets)) {
            resetState = true;
        }
        setInsets(this.mStableInsets);
        setSystemWindowInsets(insets);
        DebugLog.d(TAG, "handleSystemWindowInsets, resetState = " + resetState + ", mWorkspaceInset = " + this.mWorkspaceInset + ", mStableInsets = " + this.mStableInsets + ", insets = " + insets + ", mInsets = " + this.mInsets + ", dp = " + dp);
        if (resetState) {
            this.mLauncher.getStateManager().reapplyState(true);
        }
    }

    private void updateNavAndStatusHeight() {
        this.mNavBarHeight = com.oppo.launcher.Utilities.getNavigationBarHeight(getContext(), true);
        this.mStatusHeight = com.oppo.launcher.Utilities.getStatusBarHeight(getContext(), true);
    }

    // correct adjust workspace bottom extra padding.
    private void updateInvWorkspaceExtraPaddingBottom(DeviceProfile dp, boolean isInMultiWindowMode, Rect insets) {
        // A bottom system inset clears the extra padding. Example: bottom 0, not a vertical bar
        // layout, not multi-window and a nav bar height of 120 gives a padding of 120. In a
        // vertical bar layout or in multi-window with bottom 0, the previous value stays.
        if (insets.bottom > 0) {
            dp.inv.mAdjustPaddingBottomForEnterMultiMode = 0;
            return;
        }
        if (!dp.isVerticalBarLayout() && !isInMultiWindowMode) {
            dp.inv.mAdjustPaddingBottomForEnterMultiMode = this.mNavBarHeight;
        }
    }

    private void updateInsetWithDeviceProfile(DeviceProfile dp, Rect stableInsets, Rect workspaceInset) {
        if (stableInsets == null) {
            stableInsets = new Rect();
        }
        if (workspaceInset == null) {
            workspaceInset = new Rect();
        }
        boolean isMultiWindow = dp.isMultiWindowMode;
        // The stable inset uses getNarBarHeight, which is 0 without a navigation bar, while the
        // workspace inset always uses mNavBarHeight. The two differ only in the full-screen cases.
        if (dp.isLandscape) {
            if (!isMultiWindow) {
                if (dp.isSeascape()) {
                    stableInsets.set(getNarBarHeight(), this.mStatusHeight, 0, 0);
                    workspaceInset.set(this.mNavBarHeight, this.mStatusHeight, 0, 0);
                    return;
                }
                stableInsets.set(0, this.mStatusHeight, getNarBarHeight(), 0);
                // ic button will in navigation bar region, so separate the stable inset and workspace inset, avoid
                // ic button covered by navigation bar.
                workspaceInset.set(0, this.mStatusHeight, this.mNavBarHeight, 0);
                return;
            }
            // Landscape multi-window keeps only the status bar at the top.
            stableInsets.set(0, this.mStatusHeight, 0, 0);
            workspaceInset.set(0, this.mStatusHeight, 0, 0);
        } else if (isMultiWindow) {
            stableInsets.set(0, 0, 0, 0);
            workspaceInset.set(0, 0, 0, 0);
        } else {
            // Example: portrait, status 80, nav 120 and no navigation bar gives stable (0,80,0,0)
            // and workspace (0,80,0,120).
            stableInsets.set(0, this.mStatusHeight, 0, getNarBarHeight());
            workspaceInset.set(0, this.mStatusHeight, 0, this.mNavBarHeight);
        }
    }

    // navigation bar height, or 0 when there is no navigation bar.
    private int getNarBarHeight() {
        return com.oppo.launcher.Utilities.hasNavigationBar() ? this.mNavBarHeight : 0;
    }

    public void setSystemWindowInsets(Rect insets) {
        // The children are notified before the stored copy is updated, so they receive the
        // caller's rect.
        if (!this.mWindowInsets.equals(insets)) {
            dispatchSystemWidowInsets(this, insets);
            this.mWindowInsets.set(insets);
        }
    }

    @Override
    public void dispatchInsets() {
        LayoutUtils.updateDefaultContext(this.mContext);
        DeviceProfile dp = this.mLauncher.getDeviceProfile();
        updateInsetWithDeviceProfile(dp, this.mStableInsets, this.mWorkspaceInset);
        dp.updateColorInsets(this.mWorkspaceInset, this.mStableInsets, this.mWindowInsets);
        // mInsets is set directly rather than through setInsets, so super.dispatchInsets hands the
        // freshly computed stable insets to children.
        this.mInsets.set(this.mStableInsets);
        super.dispatchInsets();
        // Unlike setSystemWindowInsets, this re-sends the stored window insets even when they are
        // unchanged.
        dispatchSystemWidowInsets(this, this.mWindowInsets);
    }

    public static void dispatchSystemWidowInsets(ViewGroup container, Rect inset) {
        DebugLog.d(TAG, "dispatchSystemWidowInsets, inset = " + inset);

        // this is only for color os
        int childCount = container.getChildCount();
        // Only direct children are visited; deeper descendants get nothing from this loop.
        for (int i = 0; i < childCount; i++) {
            View child = container.getChildAt(i);
            if (child instanceof SystemWindowInsettable) {
                ((SystemWindowInsettable) child).setWindowInsets(inset);
            }
        }
    }
}
