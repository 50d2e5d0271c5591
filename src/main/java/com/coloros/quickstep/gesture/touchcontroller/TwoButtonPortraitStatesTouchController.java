/*
 * Portrait touch controller for two-button navigation that lets a drag on the home screen open all
 * apps in drawer mode.
 */
package com.coloros.quickstep.gesture.touchcontroller;

import android.view.MotionEvent;

import com.android.launcher3.Launcher;
import com.android.launcher3.LauncherState;
import com.android.launcher3.uioverrides.touchcontrollers.PortraitStatesTouchController;
import com.android.quickstep.SysUINavigationMode;
import com.oppo.launcher.LauncherModeManager;

/**
 * 2-button导航模式下竖屏手势，抽屉模式时从桌面进入所有应用
 */
public class TwoButtonPortraitStatesTouchController extends PortraitStatesTouchController {
    public TwoButtonPortraitStatesTouchController(Launcher l) {
        super(l, false);
    }

    @Override
    protected boolean canInterceptTouch(MotionEvent ev) {
        // All five must hold: two-button mode, touch outside the hotseat, NORMAL state, drawer
        // mode, and the workspace not handling the touch.
        return SysUINavigationMode.getMode(mLauncher) == SysUINavigationMode.Mode.TWO_BUTTONS &&
                !isTouchOverHotseat(mLauncher, ev) &&
                mLauncher.isInState(LauncherState.NORMAL) &&
                LauncherModeManager.getInstance().isInDrawerMode() && !mLauncher.getWorkspace().isHandlingTouch();
    }

    @Override
    protected LauncherState getTargetState(LauncherState fromState, boolean isDragTowardPositive) {
        // A positive drag from NORMAL targets ALL_APPS; every other case returns the state it came
        // from, so no transition follows.
        if (fromState == LauncherState.NORMAL && isDragTowardPositive) {
            return LauncherState.ALL_APPS;
        }
        return fromState;
    }
}
