package com.android.launcher3.uioverrides;

import com.android.launcher3.BaseQuickstepLauncher;
import com.android.launcher3.ColorLauncherAppTransitionManagerImpl;
import com.android.launcher3.LauncherAppTransitionManager;
import com.android.launcher3.statemanager.StateManager.StateHandler;
import com.android.launcher3.touch.ColorWorkspaceTouchController;
import com.android.launcher3.touch.IconFallenStatesTouchController;
import com.android.launcher3.touch.SinglePageAlignTouchController;
import com.android.launcher3.uioverrides.touchcontrollers.TaskViewTouchController;
import com.android.launcher3.util.TouchController;
import com.android.quickstep.SysUINavigationMode;
import com.coloros.quickstep.gesture.touchcontroller.FlingAndToggleTouchController;
import com.coloros.quickstep.gesture.touchcontroller.TwoButtonPortraitStatesTouchController;
import com.oppo.launcher.HotseatTransitionController;
import com.oppo.launcher.Launcher;
import com.oppo.launcher.SwitchStateTransitionController;
import com.oppo.launcher.pageindicators.WorkspacePageIndicatorTransitionController;
import com.oppo.launcher.pagepreview.PagePreviewTransitionController;
import com.oppo.launcher.toggleBar.ToggleBarTransitionController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The launcher of this product with recents: it adds the product's touch controllers, which
 * turn gestures on the home screen into state changes, and the handlers that move the dock, the
 * page indicator, the toggle bar and the page preview between states.
 */
public class QuickstepLauncher extends BaseQuickstepLauncher {

    @Override
    protected void collectStateHandlers(List<StateHandler> out) {
        super.collectStateHandlers(out);
        Launcher launcher = (Launcher) this;
        out.add(new HotseatTransitionController(launcher));
        out.add(new SwitchStateTransitionController(launcher));
        out.add(new WorkspacePageIndicatorTransitionController(launcher));
        out.add(new ToggleBarTransitionController(launcher));
        out.add(new PagePreviewTransitionController(launcher));
    }

    @Override
    protected LauncherAppTransitionManager createAppTransitionManager() {
        return new ColorLauncherAppTransitionManagerImpl(this);
    }

    @Override
    public TouchController[] createTouchControllers() {
        ArrayList<TouchController> list = new ArrayList<>(Arrays.asList(super.createTouchControllers()));
        list.add(new ColorWorkspaceTouchController(this));
        list.add(new IconFallenStatesTouchController(this));
        list.add(new SinglePageAlignTouchController(this));
        // With gestures only, a swipe from the navigation bar pulls the home screen up.
        if (SysUINavigationMode.getMode(this) == SysUINavigationMode.Mode.NO_BUTTON) {
            list.add(new FlingAndToggleTouchController(this));
        } else {
            list.add(new TwoButtonPortraitStatesTouchController(this));
        }
        list.add(new TaskViewTouchController(this));
        return list.toArray(new TouchController[list.size()]);
    }
}
