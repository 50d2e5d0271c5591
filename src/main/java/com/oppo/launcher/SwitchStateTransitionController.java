/*
 * Pushes a launcher state's icon-selection mode to the items on every workspace page. Each of the
 * three entry points checks whether the target state is a ColorBaseLauncherState that supports
 * icon selection. It then passes that flag, a timing value of 0 or 250, and an immediacy flag to
 * one shared routine. That routine walks each page's shortcut-and-widget container and hands the
 * flag to bubble text views, folder icons and widget host views, leaving other children untouched.
 */
package com.oppo.launcher;

import android.view.View;

import com.android.launcher3.CellLayout;
import com.android.launcher3.ColorWorkspace;
import com.android.launcher3.LauncherState;
import com.android.launcher3.ShortcutAndWidgetContainer;
import com.android.launcher3.anim.PendingAnimation;
import com.android.launcher3.folder.ColorFolderIcon;
import com.android.launcher3.statemanager.StateManager;
import com.android.launcher3.states.ColorBaseLauncherState;
import com.android.launcher3.states.StateAnimationConfig;
import com.android.launcher3.widget.LauncherAppWidgetHostView;
import com.oppo.launcher.batchdrag.ISelectableBubbleTextView;

/**
 * Keeps only the launcher reference and no per-transition state, so repeated calls just reapply
 * the flag.
 */
public class SwitchStateTransitionController implements StateManager.StateHandler<LauncherState> {
    private static final String TAG = "SwitchStateTransitionController";

    private Launcher mLauncher;

    private static final int ANIM_DELAY_0 = 0;
    private static final int ANIM_DELAY_250 = 250;

    public SwitchStateTransitionController(Launcher launcher) {
        mLauncher = launcher;
    }

    @Override
    public void setState(LauncherState state) {
        // A state that is not a ColorBaseLauncherState, or one that declines icon selection, turns
        // the switch state off.
        if (state instanceof ColorBaseLauncherState
                && ((ColorBaseLauncherState) state).supportIconSelected(mLauncher)) {
            // Immediate path: the timing value is 0 and immediate is true, so no page animates.
            applyStateChange(true, ANIM_DELAY_0, true);
        } else {
            applyStateChange(false, ANIM_DELAY_0, true);
        }
    }

    @Override
    public void setStateWithAnimation(LauncherState state, StateAnimationConfig config,
            PendingAnimation animation) {


        if (state instanceof ColorBaseLauncherState
                && ((ColorBaseLauncherState) state).supportIconSelected(mLauncher)) {
            // Passes 250 as the duration argument and immediate false, which lets only the current
            // page animate.
            applyStateChange(true, ANIM_DELAY_250, false);
        } else {
            applyStateChange(false, ANIM_DELAY_250, false);
        }
    }



    /**
     * Like setStateWithAnimation, but passes 0 instead of 250 as the duration argument.
     */
    public void setStateWithAnimationNoDelay(LauncherState state, StateAnimationConfig config,
            PendingAnimation animation) {
        if (state instanceof ColorBaseLauncherState
                && ((ColorBaseLauncherState) state).supportIconSelected(mLauncher)) {
            applyStateChange(true, ANIM_DELAY_0, false);
        } else {
            applyStateChange(false, ANIM_DELAY_0, false);
        }
    }

    /**
     * Applies the switch state to the items of every workspace page, the current page first.
     * Only the current page is animated, and only when the change is not immediate.
     */
    private void applyStateChange(boolean switchState, int duration, boolean immediate) {
        ColorWorkspace workspace = mLauncher.getWorkspace();
        int pageCount = workspace.getChildCount();
        // With no pages there is nothing to update.
        if (pageCount == 0) {
            return;
        }

        final int current = workspace.getCurrentPage();
        // A negative index gives no page from getChildAt, so nothing is updated.
        if (current < 0) {
            return;
        }
        CellLayout currentChild = (CellLayout) workspace.getChildAt(current);
        ShortcutAndWidgetContainer currentContainer = currentChild.getShortcutsAndWidgets();
        // Only this call may animate. For example, with three pages and current page 1, page 1
        // gets animated equal to !immediate, while pages 0 and 2 get false.
        applySwitchStateForView(currentContainer, switchState, duration, !immediate);

        for (int i = 0; i < pageCount; i++) {
            // Skips the current page, which was already handled above with its own animated flag.
            if (i != current) {
                CellLayout child = (CellLayout) workspace.getChildAt(i);
                ShortcutAndWidgetContainer shortcutAndWidgetContainer = child.getShortcutsAndWidgets();
                applySwitchStateForView(shortcutAndWidgetContainer, switchState, duration, false);
            }
        }
    }

    private void applySwitchStateForView(ShortcutAndWidgetContainer shortcutAndWidgetContainer,
            boolean switchState, int duration, boolean animated) {
        // A page without a container is logged and skipped, and the remaining pages are still
        // updated.
        if (shortcutAndWidgetContainer == null) {
            DebugLog.w(TAG, "applySwitchStateForChild container is null");
            return;
        }

        int shortcutCount = shortcutAndWidgetContainer.getChildCount();
        for (int j = 0; j < shortcutCount; j++) {
            final View view = shortcutAndWidgetContainer.getChildAt(j);
            // Each child gets at most one update, because the first matching type wins.
            if (view instanceof ISelectableBubbleTextView) {
                ISelectableBubbleTextView bubbleTextView = (ISelectableBubbleTextView) view;
                bubbleTextView.applySelectedState(switchState, duration, animated);
            }else if(view instanceof ColorFolderIcon){
                ColorFolderIcon colorFolderIcon = (ColorFolderIcon) view;
                colorFolderIcon.applyChildSelectedState(switchState, duration, animated);
            } else if (view instanceof LauncherAppWidgetHostView) {
                LauncherAppWidgetHostView widgetHostView = (LauncherAppWidgetHostView) view;
                widgetHostView.applySwitchState(switchState, duration, animated);
            }
        }
    }
}
