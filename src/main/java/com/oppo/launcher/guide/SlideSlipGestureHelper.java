/*
 * Shows the slide gesture guide page as a window through BaseNavGesturesHelper. The view is
 * inflated and set up in createGuideView and stored in the base fields, and configView asks for a
 * fullscreen layout with the navigation bar hidden. When the guide shows, two secure settings are
 * written. Pause and resume are passed to the guide view when it exists.
 */
package com.oppo.launcher.guide;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.oppo.launcher.DebugLog;
import com.oppo.launcher.Launcher;
import com.oppo.launcher.R;
import com.oppo.launcher.SecureSettings;

public class SlideSlipGestureHelper extends BaseNavGesturesHelper {
    private static final String HIDE_NAVIGATIONBAR_ENABLE =
            "hide_navigationbar_enable";
    private static final String SETTINGS_GESTURE_KEYS_MODE =
            "settings_gesture_keys_mode";

    private static final int SLID_GESTURE = 3;
    private static final String TAG = "SlidSlipGesturesHelper";

    @Override
    public void showGuidePage(Launcher launcher) {
        // The show step is posted to the UI thread because it builds and adds views.
        launcher.runOnUiThread(() -> showGuidePageInner(launcher));
    }

    @Override
    protected SlideSlipGuidePage createGuideView(Launcher launcher) {
        // mWindowManager and mGuideView are base-class fields, so they are set here for the base
        // class to use after this returns.
        mWindowManager = (WindowManager) launcher
                .getSystemService(Context.WINDOW_SERVICE);
        mGuideView = (SlideSlipGuidePage) LayoutInflater.from(launcher).inflate(
                R.layout.guide_page_slidslip_operation, null, false);
        mGuideView.initViews(0);
        return mGuideView;
    }

    @Override
    protected void configView(Launcher launcher) {
        // Lays the window out behind the system bars and hides the navigation bar while it is
        // shown.
        mParams.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
    }

    @Override
    protected void onGuideShowing(Launcher launcher) {
        if (launcher == null) {
            DebugLog.d(TAG, "enableSettingNavigationGestures -- mLauncher is null!");
            return ;
        }
        // Writes 3 to hide_navigationbar_enable and 2 to settings_gesture_keys_mode. A null
        // launcher only logs and writes nothing.
        SecureSettings.putInt(launcher.getContentResolver(),
                HIDE_NAVIGATIONBAR_ENABLE, SLID_GESTURE);

        DebugLog.d(TAG, " onGuideShowing SecureSettings putInt hide_navigationbar_enable SLID_GESTURE");

        SecureSettings.putInt(launcher.getContentResolver(),
                SETTINGS_GESTURE_KEYS_MODE, 2);
    }

    @Override
    public void onPause() {
        // mGuideView stays null until createGuideView runs, so pause and resume do nothing before
        // then.
        if (mGuideView != null) {
            mGuideView.onPause();
        }
    }

    @Override
    public void onResume() {
        if (mGuideView != null) {
            mGuideView.onResume();
        }
    }

}
