package com.android.quickstep.inputconsumers;

import android.view.MotionEvent;

import androidx.annotation.Nullable;

import com.android.launcher3.Utilities;
import com.android.launcher3.statemanager.StatefulActivity;
import com.android.quickstep.GestureState;
import com.android.quickstep.InputConsumer;
import com.android.systemui.shared.system.InputMonitorCompat;

/**
 * Takes the touches of a gesture over the launcher's own activity: they go to its views, where
 * its touch controllers turn them into state changes. A touch that did not start in the
 * activity's bounds is marked as coming from the navigation bar. Once the activity takes the
 * touch, its pointers are pilfered from the windows below.
 */
public class OverviewInputConsumer<T extends StatefulActivity<?>> implements InputConsumer {

    protected final T mActivity;
    @Nullable
    private final InputMonitorCompat mInputMonitor;
    private final boolean mStartingInActivityBounds;
    private boolean mTargetHandledTouch;

    public OverviewInputConsumer(GestureState gestureState, T activity,
            @Nullable InputMonitorCompat inputMonitor, boolean startingInActivityBounds) {
        mActivity = activity;
        mInputMonitor = inputMonitor;
        mStartingInActivityBounds = startingInActivityBounds;
    }

    @Override
    public int getType() {
        return TYPE_OVERVIEW;
    }

    @Override
    public void onMotionEvent(MotionEvent ev) {
        int flags = ev.getEdgeFlags();
        if (!mStartingInActivityBounds) {
            ev.setEdgeFlags(flags | Utilities.EDGE_NAV_BAR);
        }
        boolean handled = mActivity.getRootView().dispatchTouchEvent(ev);
        ev.setEdgeFlags(flags);

        if (!mTargetHandledTouch && handled) {
            mTargetHandledTouch = true;
            if (mInputMonitor != null) {
                mInputMonitor.pilferPointers();
            }
        }
    }
}
