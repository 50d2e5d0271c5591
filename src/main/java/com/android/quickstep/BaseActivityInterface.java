package com.android.quickstep;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.animation.Interpolator;

import com.android.launcher3.DeviceProfile;
import com.android.launcher3.anim.AnimatorPlaybackController;
import com.android.launcher3.statemanager.BaseState;
import com.android.launcher3.statemanager.StatefulActivity;
import com.android.launcher3.touch.PagedOrientationHandler;
import com.android.quickstep.util.ActivityInitListener;
import com.android.quickstep.util.ShelfPeekAnim;
import com.android.quickstep.views.RecentsView;
import com.android.systemui.shared.system.RemoteAnimationTargetCompat;

import java.util.function.Consumer;
import java.util.function.Predicate;

/**
 * What a gesture needs of the activity that recents lives in: its states, the size of a task card,
 * and the animation of the activity while the app's window moves.
 */
public abstract class BaseActivityInterface<STATE_TYPE extends BaseState<STATE_TYPE>,
        ACTIVITY_TYPE extends StatefulActivity<STATE_TYPE>> {

    public final boolean rotationSupportedByActivity;

    private final STATE_TYPE mOverviewState;
    private final STATE_TYPE mBackgroundState;

    protected BaseActivityInterface(boolean rotationSupportedByActivity,
            STATE_TYPE overviewState, STATE_TYPE backgroundState) {
        this.rotationSupportedByActivity = rotationSupportedByActivity;
        mOverviewState = overviewState;
        mBackgroundState = backgroundState;
    }

    /** Fills outRect with the task card's bounds in recents; returns how far a swipe drags. */
    public abstract int getSwipeUpDestinationAndLength(DeviceProfile dp, Context context,
            Rect outRect, PagedOrientationHandler orientationHandler);

    /** Fills outRect with the task card's bounds, leaving the activity's extra space below. */
    public void calculateTaskSize(Context context, DeviceProfile dp, Rect outRect,
            PagedOrientationHandler orientationHandler) {
        calculateTaskSize(context, dp, getExtraSpace(context, dp, orientationHandler), outRect,
                orientationHandler);
    }

    /** Fills outRect with the task card's bounds; subclasses give the paddings. */
    public void calculateTaskSize(Context context, DeviceProfile dp, float extraVerticalSpace,
            Rect outRect, PagedOrientationHandler orientationHandler) {
        calculateTaskSizeInternal(context, dp, extraVerticalSpace, 0, 0, 0, outRect);
    }

    /**
     * The card keeps the screen's aspect ratio and is as big as fits inside the screen less the
     * insets, the paddings, the top margin and the extra space, centred in what is left.
     */
    protected void calculateTaskSizeInternal(Context context, DeviceProfile dp,
            float extraVerticalSpace, float paddingHorz, float paddingVert, float topMargin,
            Rect outRect) {
        Rect insets = dp.getInsets();
        float topInset = IgnoreTopInsetsWhenCalculateTaskSize() ? 0 : insets.top;
        float availableWidth = dp.widthPx - insets.left - insets.right - 2 * paddingHorz;
        float availableHeight = dp.heightPx - topInset - insets.bottom - topMargin
                - extraVerticalSpace - 2 * paddingVert;
        float scale = Math.min(availableWidth / dp.widthPx, availableHeight / dp.heightPx);
        float taskWidth = dp.widthPx * scale;
        float taskHeight = dp.heightPx * scale;
        float left = insets.left + paddingHorz + (availableWidth - taskWidth) / 2;
        float top = topInset + topMargin + paddingVert + (availableHeight - taskHeight) / 2;
        outRect.set(Math.round(left), Math.round(top), Math.round(left + taskWidth),
                Math.round(top + taskHeight));
    }

    /** Lets the task size be logged again on its next calculation. */
    public void resetCalculateLogState() { }

    /** Whether the task card may reach over the status bar. */
    public boolean IgnoreTopInsetsWhenCalculateTaskSize() {
        return false;
    }

    /** The space that the activity keeps below the task cards. */
    protected abstract float getExtraSpace(Context context, DeviceProfile dp,
            PagedOrientationHandler orientationHandler);

    /**
     * Whether an actions bar shows under the task cards; recents here has none, its buttons sit in
     * the clear-all panel.
     */
    protected boolean showOverviewActions(Context context) {
        return false;
    }

    /** Called when a swipe ended in recents: the activity's state is applied again. */
    public void onSwipeUpToRecentsComplete() {
        ACTIVITY_TYPE activity = getCreatedActivity();
        if (activity == null) {
            return;
        }
        activity.getStateManager().reapplyState();
    }

    public abstract void onSwipeUpToHomeComplete(RecentsAnimationDeviceState deviceState);

    public abstract void onAssistantVisibilityChanged(float visibility);

    public abstract boolean allowMinimizeSplitScreen();

    /** Gets the activity ready for the app's window to move over it. */
    public abstract AnimationFactory prepareRecentsUI(RecentsAnimationDeviceState deviceState,
            boolean activityVisible, Consumer<AnimatorPlaybackController> callback);

    public abstract ActivityInitListener createActivityInitListener(
            Predicate<Boolean> onInitListener);

    public abstract ACTIVITY_TYPE getCreatedActivity();

    /** Recents, when it is shown now, else null. */
    public abstract RecentsView getVisibleRecentsView();

    public abstract boolean isInLiveTileMode();

    public abstract Rect getOverviewWindowBounds(Rect homeBounds,
            RemoteAnimationTargetCompat target);

    /** Whether the recents animation waits until the touch has moved far enough. */
    public boolean deferStartingActivity(RecentsAnimationDeviceState deviceState,
            MotionEvent ev) {
        return true;
    }

    /** Runs exitRunnable once the activity has left recents. */
    public abstract void onExitOverview(RecentsAnimationDeviceState deviceState,
            Runnable exitRunnable);

    /** Moves a shown activity to recents; false when it isn't shown. */
    public abstract boolean switchToRecentsIfVisible(Runnable onCompleteCallback);

    /** The container that the gesture is logged from. */
    public abstract int getContainerType();

    public abstract void onLaunchTaskFailed();

    /** Called when a task that recents launched came up: the activity goes to its rest state. */
    public void onLaunchTaskSuccess() {
        ACTIVITY_TYPE activity = getCreatedActivity();
        if (activity == null) {
            return;
        }
        activity.getStateManager().moveToRestState();
    }

    /** Animates the activity while a gesture moves the app's window. */
    public interface AnimationFactory {

        /** Builds the activity's part of the transition, of the given length. */
        void createActivityInterface(long transitionLength);

        /** The gesture stopped before its end. */
        default void onTransitionCancelled() { }

        /** Moves the shelf of recent tasks. */
        default void setShelfState(ShelfPeekAnim.ShelfAnimState animState,
                Interpolator interpolator, long duration) { }

        /** Shows recents next to the app's window, or hides it. */
        void setRecentsAttachedToAppWindow(boolean attached, boolean animate);
    }

    /**
     * Puts the activity in its background state while the app's window moves, and plays its move
     * to recents by the gesture's progress.
     */
    public class DefaultAnimationFactory implements AnimationFactory {

        protected final ACTIVITY_TYPE mActivity;
        private final STATE_TYPE mStartState;
        private final Consumer<AnimatorPlaybackController> mCallback;

        private boolean mIsAttachedToWindow;

        public DefaultAnimationFactory(Consumer<AnimatorPlaybackController> callback) {
            mCallback = callback;
            mActivity = getCreatedActivity();
            mStartState = mActivity.getStateManager().getState();
        }

        /** Puts the activity in its background state, to go back to its start state after. */
        public ACTIVITY_TYPE initUI() {
            mActivity.getStateManager().setRestState(mStartState);
            mActivity.getStateManager().goToState(mBackgroundState, false);
            return mActivity;
        }

        @Override
        public void createActivityInterface(long transitionLength) {
            AnimatorPlaybackController controller = mActivity.getStateManager()
                    .createAnimationToNewWorkspace(mOverviewState, transitionLength, 0);
            mCallback.accept(controller);
        }

        @Override
        public void onTransitionCancelled() {
            mActivity.getStateManager().goToState(mStartState, false);
        }

        @Override
        public void setRecentsAttachedToAppWindow(boolean attached, boolean animate) {
            if (mIsAttachedToWindow == attached) {
                return;
            }
            mIsAttachedToWindow = attached;
            RecentsView recentsView = mActivity.getOverviewPanel();
            if (recentsView == null) {
                return;
            }
            float alpha = attached ? 1 : 0;
            if (animate) {
                recentsView.animate().alpha(alpha).start();
            } else {
                recentsView.setAlpha(alpha);
            }
        }
    }
}
