package com.android.launcher3.states;

import android.view.View;

import com.android.launcher3.Launcher;
import com.android.launcher3.LauncherState;
import com.android.launcher3.R;

/**
 * A launcher state of this product: besides the workspace and hotseat it places the toggle bar,
 * the page preview and the page indicator, and says whether icons can be selected and pages
 * snapped. By default the toggle bar and the page preview are hidden below the screen.
 */
public abstract class ColorBaseLauncherState extends LauncherState {

    public ColorBaseLauncherState(int id, int flags) {
        super(id, flags);
    }

    /** Whether icons show their selection mark, for moving several at once. */
    public boolean supportIconSelected(Launcher launcher) {
        return false;
    }

    /** Whether the workspace pages can be scrolled in this state. */
    public boolean canSnapWorkspacePage(Launcher launcher) {
        return true;
    }

    public ScaleAndTranslation getToggleBarScaleAndTranslation(Launcher launcher) {
        return new ScaleAndTranslation(NO_SCALE, NO_OFFSET,
                heightOf(launcher, R.id.toggle_bar_root_top));
    }

    public ScaleAndTranslation getPagePreviewScaleAndTranslation(Launcher launcher) {
        return new ScaleAndTranslation(NO_SCALE, NO_OFFSET,
                heightOf(launcher, R.id.page_preview_root));
    }

    public ScaleAndTranslation getPageIndicatorScaleAndTranslation(Launcher launcher) {
        return new ScaleAndTranslation(NO_SCALE, NO_OFFSET, NO_OFFSET);
    }

    /** Called when the move out of this state has ended. */
    public void onStateDisableTransitionEnd(Launcher launcher) { }

    /** The laid-out height of the view {@code id} of the launcher, 0 without one. */
    protected static int heightOf(Launcher launcher, int id) {
        View view = launcher.findViewById(id);
        return view == null ? 0 : Math.max(view.getHeight(), view.getMeasuredHeight());
    }
}
