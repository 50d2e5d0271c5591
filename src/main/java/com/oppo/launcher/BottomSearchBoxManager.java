/*
 * Keeps the launcher layout in step with the bottom search box setting. When the search box
 * feature is enabled, registerSearchBoxLocalReceiver listens in-process, through
 * LocalBroadcastManager, for the refresh-layout action. The receiver recomputes the device
 * profile, re-applies system window insets to the page indicator and the all-apps view, and adds
 * or removes the search view in the hotseat. disableBottomSearchBox stores a disabled flag in
 * shared preferences and sends that same action, and isDisableBottomSearchBox reads the flag back.
 */
package com.oppo.launcher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.launcher3.CellLayout;
import com.android.launcher3.ColorLauncherBottomSearchView;
import com.android.launcher3.Hotseat;
import com.android.launcher3.Launcher;
import com.android.launcher3.Workspace;
import com.android.launcher3.allapps.AllAppsContainerView;
import com.android.launcher3.allapps.ColorAllAppsContainerView;
import com.oppo.launcher.util.LauncherUtil;

import java.lang.ref.WeakReference;

public class BottomSearchBoxManager {
    public static final String TAG = "BottomSearchBoxManager";
    public static final String DISABLE_BOTTOM_SEARCH_SP_FILE ="disable_bottom_search_sp_file";
    public static final String DISABLE_BOTTOM_SEARCH_SP_KEY = "disable_bottom_search_sp_key";
    private Launcher mLauncher;
    private SettingSearchBoxLocalReceiver mSearchBoxLocalReceiver;

    public BottomSearchBoxManager(Launcher launcher) {
        mLauncher = launcher;
    }

    protected static class SettingSearchBoxLocalReceiver extends BroadcastReceiver {
        /**
         * Held weakly so a registered receiver does not keep the launcher alive; once the launcher
         * is collected, onReceive does nothing.
         */
        private WeakReference<Launcher> mWeakLauncher;

        public SettingSearchBoxLocalReceiver(Launcher launcher) {
            mWeakLauncher = new WeakReference<>(launcher);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
             Launcher launcher = mWeakLauncher.get();
            if (launcher == null) {
                return;
            }
            if (null != intent && !TextUtils.isEmpty(intent.getAction())) {
                // When the extra is missing, ColorLauncherBottomSearchView.isDefaultShow decides
                // whether insets are reapplied; disableBottomSearchBox always sets the extra to
                // true.
                boolean isNeedResetWorkspaceIndicator = intent.getBooleanExtra(
                        "is_need_reset_indicator", ColorLauncherBottomSearchView.isDefaultShow());
                if (isNeedResetWorkspaceIndicator) {
                    Workspace workspace = launcher.getWorkspace();
                    if (workspace == null) return;
                    // The profile is recomputed before getSystemWindowRect is read, so the insets
                    // passed on come from the updated profile.
                    launcher.updateDeviceProfile();
                    if (workspace.getPageIndicator() != null) {
                        workspace.getPageIndicator().setWindowInsets(launcher.getDeviceProfile().getSystemWindowRect());
                    }
                    AllAppsContainerView allAppsContainerView = launcher.getAppsView();
                    if (allAppsContainerView instanceof ColorAllAppsContainerView) {
                        ((ColorAllAppsContainerView) allAppsContainerView).setWindowInsets(launcher.getDeviceProfile().getSystemWindowRect());
                    }
                }
            }

            // Runs independently of the block above, so one broadcast can recompute the profile
            // twice; the hotseat is rearranged only for the refresh-layout action while the search
            // box feature is enabled.
            if (null != intent && !TextUtils.isEmpty(intent.getAction()) && LauncherUtil.isEnableSearchBox(launcher)) {
                if ("com.android.launcher3.ColorLauncherBottomSearchView.REFRESH_LAYOUT_ACTION".equals(intent.getAction())) {
                    // With no extra, as in the broadcast from disableBottomSearchBox, the
                    // isDefaultShow value decides whether the search view is shown.
                    boolean isShowNewLayout = intent.getBooleanExtra("is_show_search_box", ColorLauncherBottomSearchView.isDefaultShow());
                    Workspace workspace = launcher.getWorkspace();
                    if (workspace == null) return;
                    launcher.updateDeviceProfile();
                    if (workspace.getPageIndicator() != null) {
                        workspace.getPageIndicator().setWindowInsets(launcher.getDeviceProfile().getSystemWindowRect());
                    }
                    AllAppsContainerView allAppsContainerView = launcher.getAppsView();
                    if(allAppsContainerView instanceof ColorAllAppsContainerView) {
                        ((ColorAllAppsContainerView) allAppsContainerView).setWindowInsets(launcher.getDeviceProfile().getSystemWindowRect());
                    }

                    Hotseat hotseat = launcher.getHotseat();
                    ColorLauncherBottomSearchView colorLauncherBottomSearchView = hotseat.getBottomSearchView();
                    hotseat.revertFixedWidthAndHeight();
                    // Showing re-inflates the search view if needed, then removes it before adding
                    // it back to the hotseat; hiding only removes it.
                    if (isShowNewLayout) {
                        colorLauncherBottomSearchView.reInflateIfNeed();
                        hotseat.removeViewNative(colorLauncherBottomSearchView);
                        hotseat.addView(colorLauncherBottomSearchView);
                    } else {
                        hotseat.removeViewNative(colorLauncherBottomSearchView);
                    }
                    int workspaceScreens = workspace.getChildCount();
                    // Every workspace child is cast to CellLayout, so a page of another type would
                    // throw ClassCastException; each page is asked to lay out again so it picks up
                    // the new hotseat arrangement.
                    for (int i = 0; i < workspaceScreens; i++) {
                        CellLayout cellLayout = (CellLayout) workspace.getChildAt(i);
                        cellLayout.requestLayout();
                    }
                }
            }
        }
    }

    public void registerSearchBoxLocalReceiver() {
        // Nothing is registered while the feature is off, and the receiver field then stays null,
        // which unRegisterSearchBoxLocalReceiver checks for.
        if (LauncherUtil.isEnableSearchBox(mLauncher)) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.android.launcher3.ColorLauncherBottomSearchView.REFRESH_LAYOUT_ACTION");
            mSearchBoxLocalReceiver = new SettingSearchBoxLocalReceiver(mLauncher);
            // The filter holds only the refresh-layout action, so the action check inside
            // onReceive always matches for broadcasts arriving through this registration.
            LocalBroadcastManager.getInstance(mLauncher.getApplicationContext()).registerReceiver(mSearchBoxLocalReceiver, intentFilter);
        }
    }

    public void unRegisterSearchBoxLocalReceiver() {
        if (mSearchBoxLocalReceiver != null) {
            LocalBroadcastManager.getInstance(mLauncher.getApplicationContext()).unregisterReceiver(mSearchBoxLocalReceiver);
        }
    }

    public static void disableBottomSearchBox(Context mContext){
        // Mode 0 is Context.MODE_PRIVATE; apply writes to disk asynchronously, but the in-memory
        // preferences already return true when the broadcast below is handled.
        SharedPreferences sp = mContext.getSharedPreferences(DISABLE_BOTTOM_SEARCH_SP_FILE,0);
        SharedPreferences.Editor editor  =sp.edit();
        editor.putBoolean(DISABLE_BOTTOM_SEARCH_SP_KEY,true);
        editor.apply();
        DebugLog.e(TAG,"put disable bottom search sp");
        // Refresh all apps and hotseat
        Intent intent = new Intent("com.android.launcher3.ColorLauncherBottomSearchView.REFRESH_LAYOUT_ACTION");
        intent.putExtra("is_need_reset_indicator", true);
        // Sent through LocalBroadcastManager, so only receivers in this process get it; it carries
        // no is_show_search_box extra.
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    public static boolean isDisableBottomSearchBox(Context mContext){
        SharedPreferences sp = mContext.getSharedPreferences(DISABLE_BOTTOM_SEARCH_SP_FILE,0);
        DebugLog.e(TAG,"sp.getBoolean = "+sp.getBoolean(DISABLE_BOTTOM_SEARCH_SP_KEY,false));
        // Returns false when the flag was never written.
        return sp.getBoolean(DISABLE_BOTTOM_SEARCH_SP_KEY,false);
    }
}
