/*
 * Drives the rectangle of an app launch or return transition. A float animator runs from a start
 * progress to 1. On each frame a rectangle is derived between the start and target rects and
 * handed to the registered update listeners. The direction is opening when the target is wider
 * than the start, and it picks the interpolator. The target rect can be changed while the
 * animation runs, and callers attach extra animator listeners through the getters.
 */
package com.android.launcher3;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.RectF;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;

import com.coloros.painteranimation.ColorValueAnimator;
import com.oppo.launcher.DebugLog;

import java.util.ArrayList;
import java.util.List;

public class ColorLauncherAppTransitionValueAnimator {

    /**
     * Base durations indexed by ColorLauncherAppTransitionManagerImpl.sColorAnimSpeedFlag, so that
     * flag must be 0, 1 or 2. The constructor scales the chosen entry by the progress that
     * remains.
     */
    public static final long[] DURATION_MS = new long[] { 260, 380, 480 };

    public static final Interpolator LAUNCH_APP_OPEN = new PathInterpolator(0.14f, 0.37f, 0.0f, 1.0f);
    public static final Interpolator LAUNCH_APP_CLOSE = new PathInterpolator(0.14f, 0.37f, 0.0f, 1.0f);

    private static final boolean DEBUG = false;
    public static final String TAG = "SpringValueAnimator";

    /**
     * Both rects are held by reference, not copied, so updateTargetRect writes into the very RectF
     * the caller passed as targetRect.
     */
    private final RectF mStartRect;
    private final RectF mTargetRect;

    private float mCurrentCenterX;
    private float mCurrentY;

    private final List<OnUpdateListener> mOnUpdateListeners = new ArrayList<>();
    /**
     * Reused for every frame, so listeners receive the same instance each time and must copy it if
     * they keep it past the callback.
     */
    private final RectF mCurrentRect = new RectF();
    private ColorValueAnimator mAnimator;
    private boolean mIsOpening;

    public static final float PROGRESS_END = 1f;

    public interface OnUpdateListener {
        void onUpdate(RectF rect, float progress);
    }

    public ColorLauncherAppTransitionValueAnimator(float startProgress, RectF startRect, RectF targetRect, View view) {
        this(startProgress, startRect, targetRect, view, -1L);
    }
    /**
     * A positive duration is used as given. Zero or negative, which is what the short constructor
     * passes as -1, falls back to the speed table: flag 1 with startProgress 0.25 gives 380 * 0.75
     * = 285 ms. Opening is decided once here, from the widths at construction.
     */
    public ColorLauncherAppTransitionValueAnimator(float startProgress, RectF startRect, RectF targetRect, View view, long duration) {
        mStartRect = startRect;
        mTargetRect = targetRect;
        mIsOpening = mTargetRect.width() > mStartRect.width();
        mCurrentCenterX = mStartRect.centerX();

        DebugLog.d(TAG, "SpringValueAnimator, startRect:" + startRect + ", targetRect:" + targetRect
                + ", startFactor:" + startProgress + ", flag:" + ColorLauncherAppTransitionManagerImpl.sColorAnimSpeedFlag);

        mAnimator = ColorValueAnimator.ofFloat(startProgress, PROGRESS_END);
        if (duration > 0) {
            mAnimator.setDuration(duration);
        } else {
            mAnimator.setDuration((long) (DURATION_MS[ColorLauncherAppTransitionManagerImpl.sColorAnimSpeedFlag]
                    * (PROGRESS_END - startProgress)));
        }
        if (mIsOpening) {
            mAnimator.setInterpolator(LAUNCH_APP_OPEN);
        } else {
            mAnimator.setInterpolator(LAUNCH_APP_CLOSE);
        }
        // The rect math is skipped while nobody listens. Width, height, horizontal center and
        // bottom edge are each mapped from start to target by progress. The rect is then rebuilt
        // around that bottom-center anchor, so it changes size upward and to both sides from its
        // bottom edge.
        mAnimator.addUpdateListener(animation -> {
            float progress = (float) animation.getAnimatedValue();
            if (!mOnUpdateListeners.isEmpty()) {
                float currentWidth = Utilities.mapRange(progress, mStartRect.width(), mTargetRect.width());
                float currentHeight = Utilities.mapRange(progress, mStartRect.height(), mTargetRect.height());
                mCurrentCenterX = Utilities.mapRange(progress, mStartRect.centerX(), mTargetRect.centerX());
                mCurrentY = Utilities.mapRange(progress, mStartRect.bottom, mTargetRect.bottom);
                mCurrentRect.set(mCurrentCenterX - currentWidth / 2, mCurrentY - currentHeight, mCurrentCenterX + currentWidth / 2, mCurrentY);
                for (OnUpdateListener listener : mOnUpdateListeners) {
                    listener.onUpdate(mCurrentRect, progress);
                }
            }
        });

        // Whether the transition ends or is cancelled, an icon view kept pressed during the
        // transition is released.
        mAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                if (view instanceof BubbleTextView) {
                    ((BubbleTextView)view).setStayPressed(false);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (view instanceof BubbleTextView) {
                    ((BubbleTextView)view).setStayPressed(false);
                }
            }
        });

        mAnimator.setUniquePaintingName("OpenAppOrBack", "Alpha");
    }

    /**
     * Each call registers another listener on the same animator; on cancel it tells interruptParam
     * to reset its cached progress.
     */
    public ValueAnimator getAnimator(ColorLauncherAppTransitionManagerImpl.InterruptParam interruptParam) {
        mAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                DebugLog.d(TAG, "onAnimationCancel");
                interruptParam.resetCacheProgressWhenAnimationCancel();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                DebugLog.d(TAG, "onAnimationEnd");
            }
        });
        return mAnimator;
    }

    public ValueAnimator getAnimator() {
        return mAnimator;
    }

    public long getDuration() {
        return mAnimator.getDuration();
    }

    public void addAnimatorListener(Animator.AnimatorListener listener) {
        mAnimator.addListener(listener);
    }

    /**
     * Duplicates, judged by equals, are ignored, so each listener is called at most once per
     * frame.
     */
    public void addTransitionUpdateListener(OnUpdateListener listener) {
        if (!mOnUpdateListeners.contains(listener)) {
            mOnUpdateListeners.add(listener);
        }
    }

    /**
     * Copies into the existing target rect, so frames after this call interpolate toward the new
     * bounds; the interpolator chosen at construction is kept.
     */
    public void updateTargetRect(RectF rect) {
        mTargetRect.set(rect);
    }
}
