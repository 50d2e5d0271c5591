/*
 * Answers the gesture code's questions about this launcher whenever it is the home app, through
 * one shared instance. Nearly every method first fetches the launcher through
 * Launcher.ACTIVITY_TRACKER. When that launcher is missing, unstarted or unfocused, the method
 * returns early or gives a fixed default. State changes go through the launcher's StateManager,
 * between NORMAL and OVERVIEW.
 */
package com.android.quickstep;

import static com.android.launcher3.LauncherState.BACKGROUND_APP;
import static com.android.launcher3.LauncherState.NORMAL;
import static com.android.launcher3.LauncherState.OVERVIEW;

import android.content.Context;
import android.graphics.Rect;

import com.android.launcher3.BaseQuickstepLauncher;
import com.android.launcher3.DeviceProfile;
import com.android.launcher3.Launcher;
import com.android.launcher3.LauncherState;
import com.android.launcher3.anim.AnimatorPlaybackController;
import com.android.launcher3.statemanager.StateManager;
import com.android.launcher3.touch.PagedOrientationHandler;
import com.android.quickstep.util.ActivityInitListener;
import com.android.quickstep.views.RecentsView;
import com.android.systemui.shared.system.RemoteAnimationTargetCompat;
import com.coloros.quickstep.ColorBaseActivityInterface;

import java.util.function.Consumer;
import java.util.function.Predicate;

/**
 * The gestures' side of this launcher, when it is the home app: recents is its OVERVIEW state, and
 * it waits in BACKGROUND_APP while the app's window moves.
 */
public final class LauncherActivityInterface extends
        ColorBaseActivityInterface<LauncherState, BaseQuickstepLauncher> {

    /**
     * The constructor is private, so this field is the only instance; GestureState picks it when
     * home and overview are the same.
     */
    public static final LauncherActivityInterface INSTANCE = new LauncherActivityInterface();

    private LauncherActivityInterface() {
        super(true, OVERVIEW, BACKGROUND_APP);
    }

    @Override
    public int getSwipeUpDestinationAndLength(DeviceProfile dp, Context context, Rect outRect,
            PagedOrientationHandler orientationHandler) {
        // The task rect is computed into outRect first, because the swipe length is measured from
        // its bottom edge.
        calculateTaskSize(context, dp, outRect, orientationHandler);
        // The swipe length is the gap from the task's bottom to the screen's bottom; for example,
        // heightPx 2400 and outRect.bottom 1800 give 600.
        return dp.heightPx - outRect.bottom;
    }

    @Override
    protected float getExtraSpace(Context context, DeviceProfile dp,
            PagedOrientationHandler orientationHandler) {
        // No extra space is reserved, so the task size depends only on calculateTaskSize.
        return 0;
    }

    @Override
    public void onSwipeUpToHomeComplete(RecentsAnimationDeviceState deviceState) {
        BaseQuickstepLauncher launcher = getCreatedActivity();
        if (launcher == null) {
            return;
        }
        // Passing false makes the jump to NORMAL without animation.
        launcher.getStateManager().goToState(NORMAL, false);
    }

    @Override
    public void onAssistantVisibilityChanged(float visibility) {
    }

    @Override
    public boolean allowMinimizeSplitScreen() {
        return true;
    }

    @Override
    public AnimationFactory prepareRecentsUI(RecentsAnimationDeviceState deviceState,
            boolean activityVisible, Consumer<AnimatorPlaybackController> callback) {
        // The factory is initialized before it is returned, so the caller gets it ready to use.
        DefaultAnimationFactory factory = new DefaultAnimationFactory(callback);
        factory.initUI();
        return factory;
    }

    @Override
    public ActivityInitListener createActivityInitListener(Predicate<Boolean> onInitListener) {
        // The activity itself is dropped; the predicate only sees whether the launcher was already
        // on home.
        return new ActivityInitListener<Launcher>((activity, alreadyOnHome) ->
                onInitListener.test(alreadyOnHome), Launcher.ACTIVITY_TRACKER);
    }

    @Override
    public BaseQuickstepLauncher getCreatedActivity() {
        return Launcher.ACTIVITY_TRACKER.getCreatedActivity();
    }

    @Override
    public RecentsView getVisibleRecentsView() {
        BaseQuickstepLauncher launcher = getCreatedActivity();
        // The recents view counts as visible only while the launcher is started and in OVERVIEW;
        // every other case returns null.
        if (launcher != null && launcher.isStarted() && launcher.isInState(OVERVIEW)) {
            return launcher.getOverviewPanel();
        }
        return null;
    }

    @Override
    public boolean isInLiveTileMode() {
        return false;
    }

    @Override
    public Rect getOverviewWindowBounds(Rect homeBounds, RemoteAnimationTargetCompat target) {
        return homeBounds;
    }

    @Override
    public void onExitOverview(RecentsAnimationDeviceState deviceState, Runnable exitRunnable) {
        BaseQuickstepLauncher launcher = getCreatedActivity();
        if (launcher == null) {
            return;
        }
        StateManager<LauncherState> stateManager = launcher.getStateManager();
        // The runnable waits for a completed transition into NORMAL. With no launcher, no listener
        // is registered and the runnable does not run.
        stateManager.addStateListener(new StateManager.StateListener<LauncherState>() {
            @Override
            public void onStateTransitionComplete(LauncherState toState) {
                if (toState == NORMAL) {
                    exitRunnable.run();
                    // The listener removes itself after the first NORMAL transition, so
                    // exitRunnable runs once; transitions to other states are ignored.
                    stateManager.removeStateListener(this);
                }
            }
        });
    }

    @Override
    public boolean switchToRecentsIfVisible(Runnable onCompleteCallback) {
        BaseQuickstepLauncher launcher = getCreatedActivity();
        // Recents is shown only over a started, focused launcher; false leaves the caller to reach
        // recents another way.
        if (launcher == null || !launcher.isStarted() || !launcher.hasWindowFocus()) {
            return false;
        }
        launcher.getStateManager().goToState(OVERVIEW, true, onCompleteCallback);
        return true;
    }

    @Override
    public int getContainerType() {
        BaseQuickstepLauncher launcher = getCreatedActivity();
        if (launcher == null || !launcher.isStarted() || !launcher.hasWindowFocus()) {
            // With no focused, started launcher, the gesture is logged with the LAST_TASK
            // container; otherwise with the RECENTS or HOME container, by state.
            return GestureState.GestureEndTarget.LAST_TASK.containerType;
        }
        return launcher.isInState(OVERVIEW) ? GestureState.GestureEndTarget.RECENTS.containerType
                : GestureState.GestureEndTarget.HOME.containerType;
    }

    @Override
    public void onLaunchTaskFailed() {
        BaseQuickstepLauncher launcher = getCreatedActivity();
        if (launcher == null) {
            return;
        }
        // After a failed launch, the launcher returns to OVERVIEW, using the goToState overload
        // without an animate flag.
        launcher.getStateManager().goToState(OVERVIEW);
    }
}
