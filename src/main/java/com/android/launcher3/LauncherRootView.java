package com.android.launcher3;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.WindowInsets;

/**
 * The root view of the launcher: it receives the window insets, passes them to the device profile
 * and to its children.
 */
public class LauncherRootView extends InsettableFrameLayout {

    private final Launcher mRootLauncher;
    private final Rect mTempRect = new Rect();
    private boolean mForceHideBackArrow;

    public LauncherRootView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRootLauncher = Launcher.getLauncher(context);
    }

    @Override
    public WindowInsets onApplyWindowInsets(WindowInsets insets) {
        mTempRect.set(insets.getSystemWindowInsetLeft(), insets.getSystemWindowInsetTop(),
                insets.getSystemWindowInsetRight(), insets.getSystemWindowInsetBottom());
        handleSystemWindowInsets(mTempRect);
        return insets;
    }

    /** Takes new window insets: they become the insets of the device profile and the children. */
    protected void handleSystemWindowInsets(Rect insets) {
        refreshSystemWindowInsets(insets);
    }

    /** Applies {@code insets} again, for example after the device profile changed. */
    protected void refreshSystemWindowInsets(Rect insets) {
        if (mRootLauncher.getDeviceProfile() != null) {
            mRootLauncher.getDeviceProfile().updateInsets(insets);
        }
        setInsets(insets);
    }

    @Override
    public void setInsets(Rect insets) {
        if (!insets.equals(mInsets)) {
            super.setInsets(insets);
        }
    }

    /** Sends the current insets to the children again. */
    public void dispatchInsets() {
        if (mRootLauncher.getDeviceProfile() != null) {
            mRootLauncher.getDeviceProfile().updateInsets(mInsets);
        }
        super.setInsets(mInsets);
    }

    /** Hides the back arrow while an app animates home. */
    public void setForceHideBackArrow(boolean forceHideBackArrow) {
        mForceHideBackArrow = forceHideBackArrow;
    }

    public boolean isForceHideBackArrow() {
        return mForceHideBackArrow;
    }
}
