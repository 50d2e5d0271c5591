/*
 * Holds the toggle bar and slides itself below the screen: when window insets arrive with a new
 * bottom inset and its first child is the bar view, it translates down by the bar's full height
 * plus that inset.
 */
package com.oppo.launcher.toggleBar;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.android.launcher3.SystemWindowInsettable;
import com.oppo.launcher.DebugLog;
import com.oppo.launcher.Launcher;

public class ToggleBarRootTopView extends FrameLayout implements SystemWindowInsettable {

    private static final String TAG = "ToggleBarRootTopView";
    private Launcher mLauncher;
    private Rect mWindowRect;

    public ToggleBarRootTopView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ToggleBarRootTopView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mLauncher = Launcher.fromContext(context);
    }

    @Override
    public void setWindowInsets(Rect windowInsets) {
        DebugLog.d(TAG, "setWindowInsets: windowInsets=" + windowInsets);
        View child = getChildAt(0);
        // Only a change in the bottom inset re-applies the offset; the first call does so when the
        // child is the bar.
        if ((mWindowRect == null || mWindowRect.bottom != windowInsets.bottom) && child instanceof ToggleBarRootView) {
            setTranslationY(mLauncher.getToggleBarManager().getToggleBarViewHeight() + windowInsets.bottom);
            mWindowRect = windowInsets;
            DebugLog.d(TAG, "setWindowInsets: setTranslationY = " + getTranslationY());
        }
    }
}
