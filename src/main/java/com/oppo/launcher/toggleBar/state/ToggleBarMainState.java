/*
 * Root toggle bar state named "main" that listens for item clicks from its
 * ToggleBarMainUIController and opens a child state for the chosen entry through
 * changeToggleBarState. A click must pass three gates first: a locked layout blocks every item
 * except settings, clicks that come too fast are dropped, and any click is ignored while a folder
 * is open. Back returns the launcher to its normal state and, once that finishes, removes this
 * state and clears any states still on the stack. Destroy also clears the image downloader's soft
 * cache.
 */
package com.oppo.launcher.toggleBar.state;

import android.content.ComponentName;
import android.view.View;

import com.android.launcher3.AbstractFloatingView;
import com.android.launcher3.LauncherState;
import com.oppo.NearMeStatistics.LauncherStatistics;
import com.oppo.launcher.DebugLog;
import com.oppo.launcher.Launcher;
import com.oppo.launcher.LauncherModeManager;
import com.oppo.launcher.R;
import com.oppo.launcher.Utilities;
import com.oppo.launcher.toggleBar.ImageDownloader;
import com.oppo.launcher.toggleBar.ToggleBarManager;
import com.oppo.launcher.toggleBar.uiController.ToggleBarBaseUIController;
import com.oppo.launcher.toggleBar.uiController.ToggleBarMainUIController;
import com.oppo.launcher.toggleBar.views.OnToggleItemClickListener;
import com.oppo.launcher.util.ClickUtils;

public class ToggleBarMainState extends ToggleBarBaseState implements OnToggleItemClickListener {
    private static final String TAG = "ToggleBarMainState";
    private static final String MAIN_STATE = "main";
    private static final boolean DEBUG_ENABLE = false;

    public ToggleBarMainState(Launcher launcher) {
        super(launcher, MAIN_STATE);
    }

    @Override
    public ToggleBarBaseUIController createUIController() {
        ToggleBarMainUIController controller = new ToggleBarMainUIController(mLauncher);
        // Registering this state as the listener is what routes item taps into onItemClick.
        controller.setOnToggleItemClickListener(this);
        return controller;
    }

    @Override
    public boolean onBackPressed() {
        // The finish and the stack cleanup run in the completion callback, so they happen only
        // after the move to the normal launcher state.
        mLauncher.getStateManager().goToState(LauncherState.NORMAL, true, () -> {
            ToggleBarManager toggleBarManager = mLauncher.getToggleBarManager();
            toggleBarManager.finish(ToggleBarMainState.this, false);
            // Any states still stacked after main is finished are dumped to the log and then
            // cleared.
            if (!toggleBarManager.isStackEmpty()) {
                toggleBarManager.dumpStateStack();
                DebugLog.w(TAG, "back pressed in main state, but stack is not empty!");
                toggleBarManager.clearStateStack();
            }
        });
        return true;
    }

    @Override
    public void onItemClick(View view, int clickItemIndex, Object toggleBarItem) {
        // The settings item is exempt, so it still opens while the layout is locked; every other
        // item shows the locked toast and stops here.
        if (LauncherModeManager.getInstance().isLauncherLayoutLocked() && (R.id.toggle_item_settings != view.getId())) {
            Utilities.checkLauncherLockedAndToast(mLauncher);
            return;
        }

        // Ignore clicks that come too fast
        if (!ClickUtils.shortClickable()) {
            return;
        }

        if (AbstractFloatingView.getOpenFolder(mLauncher) != null) {
            DebugLog.w(TAG, "onItemClick folder opened, no need handle click");
            return;
        }

        // Each case opens a new state object. Effect, widget and wallpaper also record an entrance
        // statistic, while settings records one and launches an activity instead of changing
        // state.
        switch (view.getId()) {
        case R.id.toggle_item_effect:
            changeToggleBarState(new ToggleBarEffectState(mLauncher), clickItemIndex);
            LauncherStatistics.getInstance(mLauncher).statsClickEffectSetEntrance();
            break;
        case R.id.toggle_item_layout:
            // Layout and icon style refuse to open while a workspace page is in transition, and
            // both of those states also disable page snapping.
            if (mWorkspace.isPageInTransition()) {
                DebugLog.i(TAG, "layout return -> Workspace page is in transition");
                return;
            }
            changeToggleBarState(new ToggleBarLayoutState(mLauncher), clickItemIndex);
            break;
        case R.id.toggle_item_icon_style:
            if (mWorkspace.isPageInTransition()) {
                DebugLog.i(TAG, "icon style return -> Workspace page is in transition");
                return;
            }
            changeToggleBarState(new ToggleBarIconState(mLauncher), clickItemIndex);
            break;
        case R.id.toggle_item_widget:
            changeToggleBarState(new ToggleBarWidgetState(mLauncher), clickItemIndex);
            LauncherStatistics.getInstance(mLauncher).statsClickWidgetSetEntrance();
            break;
        case R.id.toggle_item_wallpaper:
            changeToggleBarState(new ToggleBarWallpaperEntryState(mLauncher), clickItemIndex);
            LauncherStatistics.getInstance(mLauncher).statsClickWallpaperSetEntrance();
            break;
        case R.id.toggle_item_settings:
            LauncherStatistics.getInstance(mLauncher).statsClickSettingSetEntrance();
            // Settings opens a fixed activity through the manager rather than pushing a toggle bar
            // state.
            ComponentName cn = new ComponentName("com.android.wallpaper.livepicker",
                    "com.android.wallpaper.livepicker.ColorWallpaperCategorySettings");
            mLauncher.getToggleBarManager().startActivityByComponentName(cn, 10001);
            break;
        default:
            break;
        }
    }

    @Override
    public void pause(int clickItemIndex) {
        super.pause(clickItemIndex);
    }

    @Override
    public void pause(int clickItemIndex, boolean isAnim) {
        super.pause(clickItemIndex, isAnim);
    }

    @Override
    public void destroy(boolean force) {
        super.destroy(force);
        // Extra cleanup done only by the main state, run after the base destroy has reached the
        // controller.
        ImageDownloader.clearSoftCache();
    }

    @Override
    public boolean supportIconSelected() {
        // Main is the only state in these files that returns true here.
        return true;
    }
}
