/*
 * Drives a RectF from a start rect toward a target rect with three springs: one for center X, one
 * for a single tracked edge Y (bottom when moving down, else top), and one for a scale progress
 * from 0 to 1. Each spring writes through a FloatPropertyCompat whose setter calls onUpdate, which
 * rebuilds mCurrentRect from the three values and passes it to the update listeners. Each spring's
 * end listener sets its own flag and calls maybeOnEnd, which notifies the animator listeners once
 * all three flags are set. end and cancel force every flag so those end callbacks still fire.
 */
package com.android.quickstep.util;

import android.animation.Animator;
import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;

import androidx.dynamicanimation.animation.DynamicAnimation;
import androidx.dynamicanimation.animation.FloatPropertyCompat;

import com.android.launcher3.ColorLauncherAppTransitionManagerImpl;
import com.android.launcher3.Utilities;
import com.android.launcher3.util.DynamicResource;
import com.android.quickstep.RemoteAnimationTargets;
import com.android.systemui.plugins.ResourceProvider;
import com.coloros.painteranimation.ColorSpringAnimation;
import com.coloros.quickstep.utils.LogUtils;
import com.coloros.quickstep.utils.SwipeUpSpringAnim;
import com.oppo.launcher.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Animates a RectF towards a final position using spring physics.
 */
public class RectFSpringAnim extends RemoteAnimationTargets.ReleaseCheck {

    /**
     * Stays fixed: its width and height are the sizes at scale progress 0, and its height sets the
     * scale spring's minimum visible change.
     */
    protected final RectF mStartRect;
    /**
     * Can be swapped by updateTargetRect; onUpdate reads its width and height on every frame, so
     * size changes apply at once, while position changes need onTargetPositionChanged.
     */
    protected RectF mTargetRect;
    protected float mCurrentCenterX;
    protected final RectF mCurrentRect = new RectF();
    /**
     * Starts at the field default of 0 and springs toward 1; onUpdate maps 0 to the start size and
     * 1 to the target size.
     */
    protected float mCurrentScaleProgress;
    /**
     * Holds the Y of the tracked edge only; mTrackingBottomY decides which edge that is.
     */
    protected float mCurrentY;

    protected final List<OnUpdateListener> mOnUpdateListeners = new ArrayList<>();
    protected final List<Animator.AnimatorListener> mAnimatorListeners = new ArrayList<>();
    private float mYOvershoot;
    private float mMinVisChange;

    protected boolean mTrackingBottomY;

    public RectFSpringAnim(RectF startRect, RectF targetRect, Context context) {
        mStartRect = startRect;
        mTargetRect = targetRect;
        mCurrentCenterX = mStartRect.centerX();
        // Track the bottom edge when the rect moves down, otherwise track the top edge.
        mTrackingBottomY = mStartRect.bottom < mTargetRect.bottom;
        mCurrentY = mTrackingBottomY ? mStartRect.bottom : mStartRect.top;
        ResourceProvider rp = DynamicResource.provider(context);
        mMinVisChange = rp.getDimension(R.dimen.swipe_up_fling_min_visible_change);
        mYOvershoot = rp.getDimension(R.dimen.swipe_up_y_overshoot);
        setCanRelease(true);

        LogUtils.d(TAG, "mStartRect = " + mStartRect + ", mTargetRect = " + mTargetRect);
    }

    /**
     * Only stores the rect; the running X and Y springs keep their old targets until
     * onTargetPositionChanged is called.
     */
    public void updateTargetRect(RectF finalTaskRect) {
        mTargetRect = finalTaskRect;
    }

    /**
     * Retargets the X and Y springs from their current values, skipping any whose target already
     * matches; before start both springs are null and nothing happens. The scale spring needs no
     * retarget because it always ends at 1.
     */
    public void onTargetPositionChanged() {
        if (mRectXAnim != null && mRectXAnim.getTargetPosition() !=
                mTargetRect.centerX()) {
            mRectXAnim.updatePosition(mCurrentCenterX, mTargetRect.centerX());
        }
        if (mRectYAnim != null) {
            if (mTrackingBottomY && mRectYAnim.getTargetPosition() != mTargetRect.bottom) {
                mRectYAnim.updatePosition(mCurrentY, mTargetRect.bottom);
            } else if (!mTrackingBottomY && mRectYAnim.getTargetPosition() != mTargetRect.top) {
                mRectYAnim.updatePosition(mCurrentY, mTargetRect.top);
            }
        }
    }

    /**
     * Binds each animated value to a field; every setter triggers onUpdate, so one frame can
     * rebuild the rect up to three times, once per spring.
     */
    protected static final FloatPropertyCompat<RectFSpringAnim> RECT_CENTER_X =
            new FloatPropertyCompat<RectFSpringAnim>("rectCenterXSpring") {
                @Override
                public float getValue(RectFSpringAnim object) {
                    return object.mCurrentCenterX;
                }

                @Override
                public void setValue(RectFSpringAnim object, float value) {
                    object.mCurrentCenterX = value;
                    object.onUpdate();
                }
            };

    protected static final FloatPropertyCompat<RectFSpringAnim> RECT_SCALE_PROGRESS =
            new FloatPropertyCompat<RectFSpringAnim>("rectScaleProgress") {
                @Override
                public float getValue(RectFSpringAnim object) {
                    return object.mCurrentScaleProgress;
                }

                @Override
                public void setValue(RectFSpringAnim object, float value) {
                    object.mCurrentScaleProgress = value;
                    object.onUpdate();
                }
            };

    protected static final FloatPropertyCompat<RectFSpringAnim> RECT_Y =
            new FloatPropertyCompat<RectFSpringAnim>("rectYSpring") {
                @Override
                public float getValue(RectFSpringAnim object) {
                    return object.mCurrentY;
                }

                @Override
                public void setValue(RectFSpringAnim object, float value) {
                    object.mCurrentY = value;
                    object.onUpdate();
                }
            };

    private static final String TAG = "RectFSpringAnim";
    /**
     * Created in start and null until then, which onTargetPositionChanged checks for.
     */
    private ColorSpringAnimation mRectScaleAnim;
    private SwipeUpSpringAnim mRectYAnim;
    private SwipeUpSpringAnim mRectXAnim;
    /**
     * Per-spring completion flags; maybeOnEnd treats the animation as finished only when all three
     * are true.
     */
    protected boolean mRectXAnimEnded;
    protected boolean mRectYAnimEnded;
    protected boolean mRectScaleAnimEnded;
    /**
     * True from start until maybeOnEnd fires the end callbacks; end() relies on it before touching
     * the springs.
     */
    protected boolean mAnimsStarted;

    public void addOnUpdateListener(OnUpdateListener listener) {
        mOnUpdateListeners.add(listener);
    }

    public void addAnimatorListener(Animator.AnimatorListener listener) {
        mAnimatorListeners.add(listener);
    }

    /**
     * Builds and starts the three springs from the current values; velocityPxPerMs is in pixels
     * per millisecond and endDamping goes into every spring's force.
     */
    public void start(Context context, PointF velocityPxPerMs, int endDamping) {
        DynamicAnimation.OnAnimationEndListener rectXOnEnd = (animation, canceled, value, velocity) -> {
            LogUtils.d(TAG, "mRectXAnimEnded = true");
            mRectXAnimEnded = true;
            maybeOnEnd();
        };
        DynamicAnimation.OnAnimationEndListener rectYOnEnd = (animation, canceled, value, velocity) -> {
            LogUtils.d(TAG, "mRectYAnimEnded = true");
            mRectYAnimEnded = true;
            maybeOnEnd();
        };

        float startX = mCurrentCenterX;
        float endX = mTargetRect.centerX();
        // Converts to pixels per second for the position springs, so (2, -3) px/ms becomes (2000,
        // -3000).
        PointF velocity = new PointF(velocityPxPerMs.x * 1000f, velocityPxPerMs.y * 1000f);
        // The X spring stops once changes fall below one pixel.
        mRectXAnim = new SwipeUpSpringAnim(this, RECT_CENTER_X, startX, endX,
                velocity.x, /* minimumVisibleChange= */ 1f, rectXOnEnd, endDamping, 0, true);
        float yStart = mCurrentY;
        float yEnd = mTrackingBottomY ? mTargetRect.bottom : mTargetRect.top;
        // Faster flings tolerate a coarser minimum visible change.
        float minVis = 0.1f;
        // A vertical velocity of 4000 px/s gives 0.1 + 4000 * 0.9 / 20000 = 0.28; at 20000 px/s it
        // reaches 1.0.
        float percentBasedMinVis = minVis + Math.abs(velocity.y) * 0.9f / 20000f;
        mRectYAnim = new SwipeUpSpringAnim(this, RECT_Y, yStart, yEnd, velocity.y,
                percentBasedMinVis, rectYOnEnd, endDamping, 0, false);

        float scaleEnd = 1f;
        float startVelocityProgressPerMs = velocityPxPerMs.y;
        float startHeight = mStartRect.height();
        // The scale spring works in progress units, so one pixel of height equals 1 / startHeight;
        // a 2000 px tall start rect gives 0.0005.
        float minimumVisibleChange = 1f / startHeight;
        // A zero height yields positive infinity and skips this branch, so only a negative start
        // height reaches the fallback.
        if (minimumVisibleChange <= 0f) {
            LogUtils.d(TAG, "Get minimum visible change less than 0, " + minimumVisibleChange +
                    ", " + startHeight);
            minimumVisibleChange = 0.002f;
        }
        // The start velocity scales the per-millisecond Y velocity by the same pixel-to-progress
        // factor; 2 px/ms with a 1000 px start height gives 0.002.
        mRectScaleAnim = new ColorSpringAnimation(this, RECT_SCALE_PROGRESS)
                .setSpring(SwipeUpSpringAnim.initSpringForce(scaleEnd, endDamping, 1))
                .setStartVelocity(startVelocityProgressPerMs * minimumVisibleChange)
                .setMinimumVisibleChange(minimumVisibleChange)
                .addEndListener((animation, canceled, value, velocity1) -> {
                    LogUtils.d(TAG, "mRectScaleAnimEnded = true");
                    mRectScaleAnimEnded = true;
                    maybeOnEnd();
                });
        mRectScaleAnim.setUniquePaintingName("Scale_AnimToHome", "ScaleAnim");

        LogUtils.d(TAG, "Start RectFSpringAnim, sDurationScale = " +
                ColorLauncherAppTransitionManagerImpl.sDurationScale +
                ", velocityPxPerMs = " + velocityPxPerMs +
                ", startX = " + startX +
                ", endX = " + endX +
                ", startY = " + yStart +
                ", endY = " + yEnd +
                ", minVisibleChange = " + minimumVisibleChange);

        mRectXAnim.start();
        mRectYAnim.start();
        mRectScaleAnim.start();

        // Set only after all three springs exist, so end() can use them whenever this flag is
        // true.
        mAnimsStarted = true;
        // Animator listeners get null in place of an Animator and must not rely on that argument.
        for (Animator.AnimatorListener listener : mAnimatorListeners) {
            listener.onAnimationStart(null /* animation */);
        }
    }

    /**
     * Stops the springs and forces every end flag; if start never ran it only logs, and maybeOnEnd
     * then fires nothing because mAnimsStarted is false.
     */
    public void end() {
        if (mAnimsStarted) {
            mRectXAnim.end();
            mRectYAnim.end();
            // The scale spring jumps to its end only when the library allows it, but the forced
            // flag below counts it as ended either way.
            if (mRectScaleAnim.canSkipToEnd()) {
                mRectScaleAnim.skipToEnd();
            }
        } else {
            LogUtils.d(TAG, "end: mAnimsStarted = false");
        }
        mRectXAnimEnded = true;
        mRectYAnimEnded = true;
        mRectScaleAnimEnded = true;
        maybeOnEnd();
    }

    private boolean isEnded() {
        return mRectXAnimEnded && mRectYAnimEnded && mRectScaleAnimEnded;
    }

    /**
     * Rebuilds mCurrentRect on each spring frame and reports it; no rect is built when there are
     * no update listeners.
     */
    private void onUpdate() {
        if (isEnded()) {
            // The animation has ended, so further value changes are not reported.
            return;
        }
        if (!mOnUpdateListeners.isEmpty()) {
            // Sizes are interpolated by scale progress: start width 1000, target width 200 and
            // progress 0.5 give 600.
            float currentWidth = Utilities.mapRange(mCurrentScaleProgress, mStartRect.width(),
                    mTargetRect.width());
            float currentHeight = Utilities.mapRange(mCurrentScaleProgress, mStartRect.height(),
                    mTargetRect.height());
            // The tracked edge stays fixed and the rect extends away from it, upward from a bottom
            // edge and downward from a top edge.
            if (mTrackingBottomY) {
                mCurrentRect.set(mCurrentCenterX - currentWidth / 2, mCurrentY - currentHeight,
                        mCurrentCenterX + currentWidth / 2, mCurrentY);
            } else {
                mCurrentRect.set(mCurrentCenterX - currentWidth / 2, mCurrentY,
                        mCurrentCenterX + currentWidth / 2, mCurrentY + currentHeight);
            }
            // Every listener receives the same reused mCurrentRect instance each frame, so a
            // listener must copy it to keep it.
            for (OnUpdateListener listener : mOnUpdateListeners) {
                listener.onUpdate(mCurrentRect, mCurrentScaleProgress);
            }
        }
    }

    /**
     * Called by each spring's end listener and by end(); clearing mAnimsStarted means a later
     * call, such as a second end(), notifies no one.
     */
    protected void maybeOnEnd() {
        if (mAnimsStarted && isEnded()) {
            LogUtils.d(TAG, "RectFSpringAnim end");
            mAnimsStarted = false;
            setCanRelease(true);
            for (Animator.AnimatorListener listener : mAnimatorListeners) {
                listener.onAnimationEnd(null /* animation */);
            }
        }
    }

    /**
     * Receives the interpolated rect and scale progress each frame; onCancel is invoked only from
     * cancel while the springs are running.
     */
    public interface OnUpdateListener {
        void onUpdate(RectF currentRect, float progress);

        default void onCancel() {};
    }

    /**
     * Cancel Animations of WindowRectF
     */
    public void cancel() {
        LogUtils.d(TAG, "RectFSpringAnim call cancel");
        // Update listeners hear of the cancel only while the springs run; end() then runs either
        // way so the animator end callbacks still fire.
        if (mAnimsStarted) {
            for (OnUpdateListener listener : mOnUpdateListeners) {
                listener.onCancel();
            }
        }
        end();
    }

}
