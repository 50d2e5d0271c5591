/*
 * App picker grid that dismisses the search keyboard when any touch gesture starts.
 */
package com.oppo.launcher.superPowerSave.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

import com.oppo.launcher.superPowerSave.SuperPowerSaveSelectAppActivity;
import com.oppo.launcher.superPowerSave.model.SuperPowerSaveSelectAppsList;

/**
 * The picker's app grid. Touching it puts the search keyboard away.
 */
public class SuperPowerSaveSelectAppRecyclerView extends RecyclerView {
    private SuperPowerSaveSelectAppsList mApps;

    public SuperPowerSaveSelectAppRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setApps(SuperPowerSaveSelectAppsList apps) {
        mApps = apps;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        // Only ACTION_DOWN is handled, so the keyboard is hidden once per gesture. The instanceof
        // check skips this when the view's context isn't the picker activity itself.
        if (e.getAction() == MotionEvent.ACTION_DOWN && getContext() instanceof SuperPowerSaveSelectAppActivity) {
            ((SuperPowerSaveSelectAppActivity) getContext()).hideKeyBoard();
        }
        // The parent's answer is returned unchanged, so hiding the keyboard never changes which
        // view gets the gesture.
        return super.onInterceptTouchEvent(e);
    }
}
