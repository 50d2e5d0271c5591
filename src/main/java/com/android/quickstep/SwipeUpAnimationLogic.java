package com.android.quickstep;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;

import com.android.launcher3.DeviceProfile;
import com.android.launcher3.anim.AnimatorPlaybackController;
import com.android.launcher3.views.FloatingIconView;
import com.android.quickstep.util.RectFSpringAnim;
import com.android.quickstep.util.TaskViewSimulator;
import com.android.quickstep.util.TransformParams;

/**
 * Turns a swipe up's displacement into the progress of the app's window, from where it is (0) to
 * its task card in recents (1), and beyond as far as the screen lets it be dragged.
 */
public abstract class SwipeUpAnimationLogic {

    /** The task card's bounds, as last worked out. */
    public static final RectF TEMP_RECT = new RectF();

    protected final Context mContext;
    public final RecentsAnimationDeviceState mDeviceState;
    public final GestureState mGestureState;
    public final TaskViewSimulator mTaskViewSimulator;
    public final TransformParams mTransformParams;

    /** The window's progress: 0 where it is, 1 on its task card. */
    public final AnimatedFloat mCurrentShift = new AnimatedFloat(this::updateFinalShift);

    public DeviceProfile mDp;
    /** How far the swipe drags to reach the task card. */
    protected int mTransitionDragLength;
    /** The progress that a drag to the top of the screen reaches. */
    protected float mDragLengthFactor = 1;
    /** The furthest progress that the window follows the finger to. */
    protected float mDragLengthFactorMaxPullback = 1;

    public SwipeUpAnimationLogic(Context context, RecentsAnimationDeviceState deviceState,
            GestureState gestureState, TransformParams transformParams) {
        mContext = context;
        mDeviceState = deviceState;
        mGestureState = gestureState;
        mTaskViewSimulator = new TaskViewSimulator(context, gestureState.getActivityInterface());
        mTransformParams = transformParams;
    }

    /** Works out the drag's length and the task card's bounds for the device profile. */
    protected void initTransitionEndpoints(DeviceProfile dp) {
        mDp = dp;
        mTaskViewSimulator.setDp(dp);
        Rect taskRect = new Rect();
        mTransitionDragLength = mGestureState.getActivityInterface()
                .getSwipeUpDestinationAndLength(dp, mContext, taskRect,
                        mTaskViewSimulator.getOrientationState().getOrientationHandler());
        TEMP_RECT.set(taskRect);
        if (mDeviceState.isFullyGesturalNavMode() && mTransitionDragLength > 0) {
            // The window may be dragged all the way to the top of the screen.
            mDragLengthFactor = (float) dp.heightPx / mTransitionDragLength;
            mDragLengthFactorMaxPullback = mDragLengthFactor;
        } else {
            mDragLengthFactor = 1;
            mDragLengthFactorMaxPullback = 1;
        }
    }

    /** Takes the swipe's displacement, negative upwards, and moves the window's progress. */
    public void updateDisplacement(float displacement) {
        displacement = -displacement;
        float shift;
        if (mTransitionDragLength <= 0) {
            shift = 0;
        } else {
            shift = Math.min(Math.max(displacement, 0) / mTransitionDragLength,
                    mDragLengthFactorMaxPullback);
        }
        mCurrentShift.updateValue(shift);
    }

    /** Applies the window's progress. */
    public abstract void updateFinalShift();

    /** The spring that moves the window from where it is to the home screen's target. */
    protected abstract RectFSpringAnim createWindowAnimationToHome(float startProgress,
            HomeAnimationFactory homeAnimationFactory);

    /** Makes the launcher's part of the animation to home, and where the window goes. */
    public abstract class HomeAnimationFactory {

        /** The app's icon that the window turns into, or null. */
        public FloatingIconView mIconView;

        public HomeAnimationFactory(FloatingIconView iconView) {
            mIconView = iconView;
        }

        /** Without an icon, the window shrinks to an icon's size above the hotseat's middle. */
        public RectF getWindowTargetRect() {
            float halfIconSize = mDp.iconSizePx / 2f;
            float targetX = mDp.availableWidthPx / 2f;
            float targetY = mDp.availableHeightPx - mDp.hotseatBarSizePx;
            return new RectF(targetX - halfIconSize, targetY - halfIconSize,
                    targetX + halfIconSize, targetY + halfIconSize);
        }

        /** The launcher's animation from the background to home. */
        public abstract AnimatorPlaybackController createActivityAnimationToHome();

        /** Plays the launcher's own animation that runs beside the window's. */
        public void playAtomicAnimation(float velocity) {
        }
    }

    /** The animation that moves the window at the gesture's end. */
    public interface RunningWindowAnim {
        void end();

        void cancel();

        static RunningWindowAnim wrap(Animator animator) {
            return new RunningWindowAnim() {
                @Override
                public void end() {
                    animator.end();
                }

                @Override
                public void cancel() {
                    animator.cancel();
                }
            };
        }

        static RunningWindowAnim wrap(RectFSpringAnim rectFSpringAnim) {
            return new RunningWindowAnim() {
                @Override
                public void end() {
                    rectFSpringAnim.end();
                }

                @Override
                public void cancel() {
                    rectFSpringAnim.cancel();
                }
            };
        }
    }
}
