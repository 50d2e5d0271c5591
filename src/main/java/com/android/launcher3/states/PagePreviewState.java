/*
 * Defines the page preview state and hands its lifecycle to the launcher's page preview manager:
 * enabling, disabling, the end of the move into it and the end of the move out each call the
 * manager's matching method. Its layout puts the preview list in place, drops the hotseat below
 * the screen by its own height and shrinks the workspace above the list, and icons can be
 * selected.
 */
package com.android.launcher3.states;

import android.content.Context;

import com.android.launcher3.ColorLauncherAnimUtils;
import com.android.launcher3.Launcher;
import com.android.launcher3.R;

/**
 * The page preview: the pages shown as thumbnails in a list rising from the bottom; selected
 * icons can be moved to a page.
 */
public class PagePreviewState extends ColorBaseLauncherState {

    public PagePreviewState(int id) {
        super(id, 0);
    }

    @Override
    public int getTransitionDuration(Context context) {
        return ColorLauncherAnimUtils.PAGE_PREVIEW_TRANSITION_MS;
    }

    @Override
    public boolean supportIconSelected(Launcher launcher) {
        return true;
    }

    /**
     * Each hook needs the launcher to be the product's Launcher subclass, and the cast fails on
     * any other.
     */
    @Override
    public void onStateEnabled(Launcher launcher) {
        ((com.oppo.launcher.Launcher) launcher).getPagePreviewManager().onStateEnabled();
    }

    @Override
    public void onStateDisabled(Launcher launcher) {
        ((com.oppo.launcher.Launcher) launcher).getPagePreviewManager().onStateDisabled();
    }

    @Override
    public void onStateTransitionEnd(Launcher launcher) {
        ((com.oppo.launcher.Launcher) launcher).getPagePreviewManager().onStateTransitionEnd();
    }

    @Override
    public void onStateDisableTransitionEnd(Launcher launcher) {
        ((com.oppo.launcher.Launcher) launcher).getPagePreviewManager()
                .onStateDisableTransitionEnd();
    }

    @Override
    public ScaleAndTranslation getPagePreviewScaleAndTranslation(Launcher launcher) {
        return new ScaleAndTranslation(NO_SCALE, NO_OFFSET, NO_OFFSET);
    }

    @Override
    public ScaleAndTranslation getHotseatScaleAndTranslation(Launcher launcher) {
        return new ScaleAndTranslation(NO_SCALE, NO_OFFSET, heightOf(launcher, R.id.hotseat));
    }

    @Override
    public ScaleAndTranslation getWorkspaceScaleAndTranslation(Launcher launcher) {
        // With a 2400 px screen, a 100 px top inset and a 460 px list, the workspace scales to 0.8
        // and moves up 220 px.
        return ToggleBarState.shrunkAbove(launcher, heightOf(launcher, R.id.page_preview_root));
    }
}
