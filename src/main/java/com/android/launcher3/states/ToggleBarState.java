package com.android.launcher3.states;

import android.content.Context;

import com.android.launcher3.ColorLauncherAnimUtils;
import com.android.launcher3.Launcher;
import com.android.launcher3.R;

/**
 * The edit mode: the toggle bar rises from the bottom in the hotseat's place, the workspace
 * shrinks above it and its icons can be selected.
 */
public class ToggleBarState extends ColorBaseLauncherState {

    public ToggleBarState(int id) {
        super(id, 0);
    }

    @Override
    public int getTransitionDuration(Context context) {
        return ColorLauncherAnimUtils.TOGGLE_BAR_TRANSITION_MS;
    }

    @Override
    public boolean supportIconSelected(Launcher launcher) {
        return true;
    }

    @Override
    public ScaleAndTranslation getToggleBarScaleAndTranslation(Launcher launcher) {
        return new ScaleAndTranslation(NO_SCALE, NO_OFFSET, NO_OFFSET);
    }

    @Override
    public ScaleAndTranslation getHotseatScaleAndTranslation(Launcher launcher) {
        return new ScaleAndTranslation(NO_SCALE, NO_OFFSET, heightOf(launcher, R.id.hotseat));
    }

    @Override
    public ScaleAndTranslation getWorkspaceScaleAndTranslation(Launcher launcher) {
        return shrunkAbove(launcher, toggleBarHeight(launcher));
    }

    /** The bar's own height above the screen's bottom inset, as ToggleBarRootTopView hides it. */
    private static int toggleBarHeight(Launcher launcher) {
        return ((com.oppo.launcher.Launcher) launcher).getToggleBarManager()
                .getToggleBarViewHeight() + launcher.getDeviceProfile().getInsets().bottom;
    }

    /** The toggle bar opens its first tab (or the one the HOME intent asked for). */
    @Override
    public void onStateEnabled(Launcher launcher) {
        ((com.oppo.launcher.Launcher) launcher).getToggleBarManager().onToggleBarStateEnable();
    }

    /** The toggle bar closes its tabs once the launcher has left the edit mode. */
    @Override
    public void onStateDisableTransitionEnd(Launcher launcher) {
        ((com.oppo.launcher.Launcher) launcher).getToggleBarManager()
                .onToggleBarStateDisableTransitionEnd();
    }

    /** Back goes to the tab before; from the first tab it leaves the edit mode. */
    @Override
    public void onBackPressed(Launcher launcher) {
        if (!((com.oppo.launcher.Launcher) launcher).getToggleBarManager().onBackPressed()) {
            super.onBackPressed(launcher);
        }
    }

    @Override
    public ScaleAndTranslation getPageIndicatorScaleAndTranslation(Launcher launcher) {
        int rise = toggleBarHeight(launcher) - heightOf(launcher, R.id.hotseat);
        return new ScaleAndTranslation(NO_SCALE, NO_OFFSET, -Math.max(0, rise));
    }

    /**
     * The workspace scaled so that its part below the status bar fits above a bar of
     * {@code barHeight} at the bottom, the status bar's edge staying in place.
     */
    static ScaleAndTranslation shrunkAbove(Launcher launcher, int barHeight) {
        int height = launcher.getDeviceProfile() == null ? 0 : launcher.getDeviceProfile().heightPx;
        int top = height <= 0 ? 0 : launcher.getDeviceProfile().getInsets().top;
        // From here on, the height below the status bar.
        height -= top;
        if (height <= 0 || barHeight <= 0 || barHeight >= height) {
            return new ScaleAndTranslation(NO_SCALE, NO_OFFSET, NO_OFFSET);
        }
        float scale = (height - barHeight) / (float) height;
        // Scaling about the centre moves the status bar's edge down by half the lost height
        // below it less half the lost status bar.
        return new ScaleAndTranslation(scale, NO_OFFSET, -(1 - scale) * (height - top) / 2);
    }
}
