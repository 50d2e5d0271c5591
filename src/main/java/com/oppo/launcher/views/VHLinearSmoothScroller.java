/*
 * Smooth-scrolls to a RecyclerView position over a fixed duration set by setScrollTime, with a
 * Bezier interpolator, instead of a time based on distance. While the target is off screen it
 * seeks in large interim steps along the scroll vector. Once the target view is found, it makes
 * the final move to show it.
 */
package com.oppo.launcher.views;

import android.content.Context;
import android.graphics.PointF;
import android.view.View;
import android.view.animation.OplusBezierInterpolator;

import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

public class VHLinearSmoothScroller extends LinearSmoothScroller {

    private static final String TAG = "ToggleBarRecyclerScroller";
    private static final float TARGET_SEEK_EXTRA_SCROLL_RATIO = 1.2f;
    private static final int TARGET_SEEK_SCROLL_DISTANCE_PX = 10000;

    /**
     * Stays 0 until setScrollTime is called; RecyclerView rejects an interpolated action with a
     * duration below 1, so a positive value must be set before the scroll starts.
     */
    private int mScrollTime;

    private OplusBezierInterpolator mOplusBezierInterpolator =
            new OplusBezierInterpolator(0.2f, 0.3f, 0.21f, 1.0, true);

    public VHLinearSmoothScroller(Context context) {
        super(context);
    }

    public void setScrollTime(int scrollTime) {
        mScrollTime = scrollTime;
    }

    @Override
    protected void onTargetFound(View targetView, RecyclerView.State state, RecyclerView.SmoothScroller.Action action) {
        final int dx = calculateDxToMakeVisible(targetView, getHorizontalSnapPreference());
        final int dy = calculateDyToMakeVisible(targetView, getVerticalSnapPreference());
        // For example, dx 30 and dy 40 give a distance of 50.
        final int distance = (int) Math.sqrt(dx * dx + dy * dy);
        final int time = calculateTimeForDeceleration(distance);
        // The deceleration time only decides whether to move: a target already in place has
        // distance 0 and time 0, so no update is made. Any other target moves over mScrollTime.
        if (time > 0) {
            action.update(-dx, -dy, mScrollTime, mOplusBezierInterpolator);
        }
    }

    @Override
    protected void updateActionForInterimTarget(RecyclerView.SmoothScroller.Action action) {
        // Without a usable scroll vector, jump straight to the target; otherwise
        // seek toward it with an interim target in the scroll direction.
        final PointF scrollVector = computeScrollVectorForPosition(getTargetPosition());
        if (scrollVector == null || (scrollVector.x == 0 && scrollVector.y == 0)) {
            final int target = getTargetPosition();
            action.jumpTo(target);
            stop();
            return;
        }
        normalize(scrollVector);
        mTargetVector = scrollVector;
        // A unit vector of (0, 1) gives an interim target of 10000 px down, and the action then
        // covers 12000 px, 1.2 times that distance.
        mInterimTargetDx = (int) (scrollVector.x * TARGET_SEEK_SCROLL_DISTANCE_PX);
        mInterimTargetDy = (int) (scrollVector.y * TARGET_SEEK_SCROLL_DISTANCE_PX);
        action.update((int) (mInterimTargetDx * TARGET_SEEK_EXTRA_SCROLL_RATIO),
                (int) (mInterimTargetDy * TARGET_SEEK_EXTRA_SCROLL_RATIO),
                mScrollTime, mOplusBezierInterpolator);
    }
}
