/*
 * Supplies swipe-up, overview and exit behaviour for the standalone RecentsActivity, exposed as
 * one shared instance of a ColorBaseActivityInterface typed on RecentsState. Most methods look up
 * the activity through RecentsActivity.ACTIVITY_TRACKER and return null, false or nothing when
 * none has been created. Split-screen minimizing, live tile mode and switching to recents when
 * visible are all reported as unavailable.
 */
package com.android.quickstep;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.android.launcher3.DeviceProfile;
import com.android.launcher3.anim.AnimatorPlaybackController;
import com.android.launcher3.statemanager.StateManager;
import com.android.launcher3.touch.PagedOrientationHandler;
import com.android.quickstep.fallback.RecentsState;
import com.android.quickstep.util.ActivityInitListener;
import com.android.quickstep.views.RecentsView;
import com.android.systemui.shared.system.RemoteAnimationTargetCompat;
import com.coloros.quickstep.ColorBaseActivityInterface;
import com.coloros.quickstep.utils.LogUtils;
import com.oppo.launcher.R;

import java.util.function.Consumer;
import java.util.function.Predicate;

public final class FallbackActivityInterface
        extends ColorBaseActivityInterface<RecentsState, RecentsActivity> {

    private static final String TAG = "FallbackInterface";

    public static final FallbackActivityInterface INSTANCE = new FallbackActivityInterface();

    private FallbackActivityInterface() {
        super(false, RecentsState.DEFAULT, RecentsState.BACKGROUND_APP);
    }

    @Override
    public final int getSwipeUpDestinationAndLength(DeviceProfile dp, Context context,
            Rect outRect, PagedOrientationHandler orientationHandler) {
        // outRect must be filled first, because the default length below is measured from its
        // bottom edge.
        calculateTaskSize(context, dp, outRect,
                orientationHandler);
        // In a vertical bar layout with button navigation the swipe runs sideways, so the length
        // is the side inset plus the hotseat bar, e.g. right inset 100 + hotseat 200 = 300 px.
        if (dp.isVerticalBarLayout()
                && SysUINavigationMode.INSTANCE.get(context).getMode()
                != SysUINavigationMode.Mode.NO_BUTTON) {
            return (dp.isSeascape() ? dp.getInsets().left : dp.getInsets().right)
                    + dp.hotseatBarSizePx;
        }
        // Default length is the gap below the task, e.g. heightPx 2400 - bottom 1800 = 600 px.
        return dp.heightPx - outRect.bottom;
    }

    @Override
    public final void onSwipeUpToHomeComplete(RecentsAnimationDeviceState deviceState) {
        // Finishing a swipe to home is handled exactly like finishing a swipe to recents.
        onSwipeUpToRecentsComplete();
    }

    @Override
    protected final float getExtraSpace(Context context, DeviceProfile dp,
            PagedOrientationHandler orientationHandler) {
        // Room for the overview actions row is reserved only while those actions are shown;
        // otherwise no extra space is taken from the task size.
        if (showOverviewActions(context)) {
            return context.getResources().getDimensionPixelSize(R.dimen.overview_actions_height);
        }
        return 0;
    }

    @Override
    public final boolean allowMinimizeSplitScreen() {
        return false;
    }

    @Override
    public final BaseActivityInterface.AnimationFactory prepareRecentsUI(
            RecentsAnimationDeviceState deviceState, boolean activityVisible,
            Consumer<AnimatorPlaybackController> callback) {
        BaseActivityInterface.DefaultAnimationFactory factory =
                new BaseActivityInterface.DefaultAnimationFactory(callback);
        // The UI is initialised before the factory is handed back, so the caller receives it ready
        // to use.
        factory.initUI();
        return factory;
    }

    @Override
    public final ActivityInitListener createActivityInitListener(
            final Predicate<Boolean> onInitListener) {
        // The adapter drops the activity argument and forwards only the boolean to the predicate.
        return new ActivityInitListener<>((activity, alreadyOnHome1) ->
                onInitListener.test(alreadyOnHome1), RecentsActivity.ACTIVITY_TRACKER);
    }

    @Override
    public final RecentsActivity getCreatedActivity() {
        return RecentsActivity.ACTIVITY_TRACKER.getCreatedActivity();
    }

    @Override
    public final RecentsView getVisibleRecentsView() {
        RecentsActivity activity = getCreatedActivity();
        // A view is returned only while the activity exists and holds window focus; callers must
        // handle null.
        if (activity != null && activity.hasWindowFocus()) {
            return (RecentsView) activity.getOverviewPanel();
        }
        return null;
    }

    @Override
    public final boolean isInLiveTileMode() {
        return false;
    }

    @Override
    public final Rect getOverviewWindowBounds(Rect homeBounds,
            RemoteAnimationTargetCompat target) {
        // The target's screen-space bounds are used as they are, and homeBounds is ignored.
        return target.screenSpaceBounds;
    }

    @Override
    public final boolean deferStartingActivity(RecentsAnimationDeviceState deviceState,
            MotionEvent ev) {
        // Activity start is deferred only in fully gestural navigation; other modes never defer.
        if (!deviceState.isFullyGesturalNavMode()) {
            return false;
        }
        return super.deferStartingActivity(deviceState, ev);
    }

    @Override
    public final void onAssistantVisibilityChanged(float visibility) {
    }

    @Override
    public final void onExitOverview(RecentsAnimationDeviceState deviceState, Runnable exitRunnable
    ) {
        RecentsActivity res = getCreatedActivity();
        // Without a created activity exitRunnable is never run.
        if (res == null) {
            return;
        }
        final StateManager stateManager = res.getStateManager();
        // The listener stays registered through intermediate transitions and removes itself only
        // after reaching DEFAULT, so exitRunnable runs once per call.
        stateManager.addStateListener(new StateManager.StateListener<RecentsState>() {
            @Override
            public void onStateTransitionComplete(RecentsState finalState) {
                LogUtils.d(TAG, "onStateTransitionComplete: the state is " + finalState);
                if (finalState == RecentsState.DEFAULT) {
                    exitRunnable.run();
                    stateManager.removeStateListener(this);
                }
            }
        });
    }

    @Override
    public final boolean switchToRecentsIfVisible(Runnable onCompleteCallback) {
        return false;
    }

    @Override
    public final int getContainerType() {
        boolean hasFocus;
        RecentsActivity activity = getCreatedActivity();
        // Any missing, unstarted or unfocused activity counts as not focused.
        if (activity == null || !activity.isStarted() || !activity.hasWindowFocus()) {
            hasFocus = false;
        } else {
            hasFocus = true;
        }
        // Returns 15 when the activity is started and focused, otherwise 13.
        return hasFocus ? 15 : 13;
    }

    @Override
    public final void onLaunchTaskFailed() {
        RecentsActivity activity = getCreatedActivity();
        // A failed launch leaves nothing to do when no activity exists; otherwise recents sends
        // the user home.
        if (activity == null) {
            return;
        }
        ((RecentsView) activity.getOverviewPanel()).startHome();
    }
}
