/*
 * Lets a child view keep its own nested scroll until it reaches an edge, then drags this layout
 * past that edge at a third of the finger's travel and springs it back when the gesture stops.
 * Only the vertical axis is used in landscape and only the horizontal in portrait, read from the
 * current configuration on each call. onStartNestedScroll admits a gesture only while no
 * spring-back runs, onNestedPreScroll moves the layout, and onStopNestedScroll animates the offset
 * back to zero and then runs the optional end callback. isStableInterface reports whether that
 * cycle has fully settled.
 */
package com.oppo.launcher.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.core.view.NestedScrollingParent2;
import androidx.core.view.ViewCompat;

import com.android.launcher3.Utilities;
import com.oppo.launcher.DebugLog;
import com.oppo.launcher.animation.AnimationConstant;

public class NestedScrollingParentRelativeLayout
        extends RelativeLayout implements NestedScrollingParent2 {
    private static final String TAG = "NestedScrollingParentRelativeLayout";

    private static final int CONTAINER_SCROLL_FADE_FACTOR = 3;
    private static final int BACK_ANIM_MAX_DURATION = 300;

    /**
     * Run after a spring-back animation ends, once the scroll offset has been reset; may be null.
     */
    private Runnable mSpringBackEndListener;

    private ValueAnimator mSpringBackAnimator;

    /**
     * Read once at construction, so a later layout-direction change is not picked up here.
     */
    private boolean mIsRtl;

    /**
     * When false, onNestedPreScroll leaves edge deltas unconsumed, so the layout never moves.
     */
    private boolean mSupportOverScroll = true;

    public NestedScrollingParentRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NestedScrollingParentRelativeLayout(Context context, AttributeSet attrs,
                                               int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public NestedScrollingParentRelativeLayout(Context context, AttributeSet attrs,
                            int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mIsRtl = Utilities.isRtl(context.getResources());

        if (DebugLog.DEBUG_DRAW_BACKGROUND) {
            setBackgroundColor(0x8033B5E5);
        }
    }

    public void setSpringBackEndListener(Runnable runnable) {
        mSpringBackEndListener = runnable;
    }

    @Override
    public boolean onStartNestedScroll(View child, View target, int axes, int type) {
        // Rejecting new gestures while the spring-back runs keeps a fresh drag from fighting the
        // animator over the scroll offset.
        if (isLandScape()) {
            return !isSpringBackAnimationIsRunning() && (axes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0;
        } else {
            return !isSpringBackAnimationIsRunning() && (axes & ViewCompat.SCROLL_AXIS_HORIZONTAL) != 0;
        }
    }

    @Override
    public void onStopNestedScroll(View target, int type) {
        // Called for every stopped nested scroll; startSpringBackAnimation returns early when the
        // layout was never dragged.
        startSpringBackAnimation(isLandScape(), getScrollX(), getScrollY());
    }

    @Override
    public void onNestedScrollAccepted(View child, View target, int axes, int type) {
    }

    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed, int type) {
        // Targets that cannot report their edges are ignored, so their scroll passes through
        // untouched.
        NestedScrollingChildView childView = getNestedScrollingChildView(target);
        if (childView == null) {
            return;
        }

        boolean isLandScape = isLandScape();
        if (isLandScape) {      /** landscape scroll mode */
            // In landscape the vertical delta is reused as dx so the checks below handle a single
            // axis.
            dx = dy;
        }

        // In RTL the child's horizontal start and end swap, so a negative delta hits the end bound.
        boolean scrollToPreviousBound = dx < 0 &&
                (mIsRtl && !isLandScape ? childView.isScrolledToEnd() : childView.isScrolledToStart());
        boolean scrollToNextBound = dx > 0 &&
                (mIsRtl && !isLandScape ? childView.isScrolledToStart() : childView.isScrolledToEnd());
        // Only a delta pushing beyond an edge the child has already reached is taken; inside its
        // range the child scrolls normally.
        if (scrollToPreviousBound || scrollToNextBound) {
            if (mSupportOverScroll) {
                if (isLandScape) {      /** landscape */
                    // The vertical slot of consumed is filled because in landscape dx holds the
                    // vertical delta.
                    scrollBy(0, dx / CONTAINER_SCROLL_FADE_FACTOR);
                    consumed[1] = dx;
                } else {
                    // Example: dx = -30 at the start edge moves the layout by -10 while all -30 is
                    // consumed, so the child gets none of it; a delta of 2 moves nothing after
                    // integer division but is still consumed.
                    scrollBy(dx / CONTAINER_SCROLL_FADE_FACTOR, 0);
                    consumed[0] = dx;
                }
            }
        }
    }

    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed,
                               int type) {
    }

    @Override
    public boolean onNestedPreFling(View target, float velocityX, float velocityY) {
        // Returning false leaves flings entirely to the child.
        return false;
    }

    @Override
    public boolean onNestedFling(View target, float velocityX, float velocityY, boolean consumed) {
        return false;
    }

    @Override
    public int getNestedScrollAxes() {
        return 0;
    }

    /**
     * Queried on every call, so rotating switches the active axis immediately.
     */
    private boolean isLandScape() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    private NestedScrollingChildView getNestedScrollingChildView(View target) {
        if (target instanceof NestedScrollingChildView) {
            return (NestedScrollingChildView) target;
        }
        return null;
    }

    private void startSpringBackAnimation(boolean isLandscape, int scrollX, int scrollY) {
        // Nothing to animate when the active axis is already at rest; the end listener is then not
        // run.
        if (isLandscape && scrollY == 0 || !isLandscape && scrollX == 0) {
            return;
        }

        if (mSpringBackAnimator != null && mSpringBackAnimator.isRunning()) {
            mSpringBackAnimator.cancel();
        }

        final int startDistance = isLandscape ? scrollY : scrollX;
        // The duration in milliseconds is the distance in pixels clamped to 150..300: an offset of
        // -90 gives 150, 200 gives 200 and 500 gives 300.
        int duration = Math.min(Math.max(Math.abs(startDistance), 150), BACK_ANIM_MAX_DURATION);
        mSpringBackAnimator = ValueAnimator.ofInt(startDistance, 0);
        mSpringBackAnimator.setDuration(duration);
        mSpringBackAnimator.setInterpolator(AnimationConstant.PATH_INTERPOLATOR_1);
        mSpringBackAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                int value = (int) animator.getAnimatedValue();
                if (isLandscape) {
                    // scrollTo also puts the inactive axis back to zero.
                    scrollTo(0, value);
                } else {
                    scrollTo(value, 0);
                }
            }
        });
        mSpringBackAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // This also runs when the animator is cancelled, so the offset is forced to rest
                // either way before the callback.
                scrollTo(0, 0);

                if (mSpringBackEndListener != null) {
                    mSpringBackEndListener.run();
                }
            }
        });
        mSpringBackAnimator.start();
    }

    private boolean isSpringBackAnimationIsRunning() {
        return mSpringBackAnimator != null ? mSpringBackAnimator.isRunning() : false;
    }

    /**
     * If NestedScrollingParentRelativeLayout is in stable state, all interface should be interactive.
     * For example, if the scroll animation is running, or already scrolled, the interface should be
     * non-interactive.
     * @return true if no spring back animation is running and the layout is not scrolled
     */
    public boolean isStableInterface() {
        if (isSpringBackAnimationIsRunning()) {
            return false;
        }
        if (isLandScape()) {
            return getScrollY() == 0;
        } else {
            return getScrollX() == 0;
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (DebugLog.DEBUG_LAYOUT) {
            DebugLog.debugLayout(TAG, "changed = " + changed
                    + ", l = " + l + ", t = " + t + ", r = " + r + ", b = " + b + ", this = " + this);
        }
        super.onLayout(changed, l, t, r, b);
    }

    /**
     * Takes effect on the next pre-scroll delta, including during a gesture already under way.
     */
    public void setSupportOverScroll(boolean enabled) {
        this.mSupportOverScroll = enabled;
    }
}
