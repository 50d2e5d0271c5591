/*
 * Makes smooth scrolls run through VHLinearSmoothScroller for a fixed duration, 120 by default,
 * which setScrollTime can change.
 */
package com.oppo.launcher.views;

import android.content.Context;
import android.graphics.PointF;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class VHLinearLayoutManager extends LinearLayoutManager {
    private int mScrollTime = DEFAULT_SCROLL_TIME;

    public static final int DEFAULT_SCROLL_TIME = 120;

    public VHLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        // Uses the layout manager's scroll direction, which the scroller needs while the target
        // view is not yet laid out.
        VHLinearSmoothScroller linearSmoothScroller = new VHLinearSmoothScroller(recyclerView.getContext()){
            @Override
            public PointF computeScrollVectorForPosition(int targetPosition) {
                return VHLinearLayoutManager.this.computeScrollVectorForPosition(targetPosition);
            }
        };
        // A new scroller takes the current time on each call, so setScrollTime affects only later
        // scrolls.
        linearSmoothScroller.setScrollTime(mScrollTime);
        linearSmoothScroller.setTargetPosition(position);
        startSmoothScroll(linearSmoothScroller);
    }

    public void setScrollTime(int scrollTime) {
        mScrollTime = scrollTime;
    }
}
