package com.android.quickstep.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.android.launcher3.Launcher;
import com.android.launcher3.LauncherState;
import com.android.launcher3.anim.PendingAnimation;
import com.android.launcher3.statemanager.StateManager.StateHandler;
import com.android.launcher3.states.StateAnimationConfig;

/**
 * The launcher's recents, its overview panel: shown and loaded in the OVERVIEW state, hidden in the
 * others; leaving it goes back to the workspace.
 */
public class LauncherRecentsView extends RecentsView<Launcher>
        implements StateHandler<LauncherState> {

    public LauncherRecentsView(Context context) {
        this(context, null);
    }

    public LauncherRecentsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LauncherRecentsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void startHome() {
        mActivity.getStateManager().goToState(LauncherState.NORMAL);
    }

    @Override
    protected void showRecents() {
        mActivity.getStateManager().goToState(LauncherState.OVERVIEW);
    }

    @Override
    public void setState(LauncherState state) {
        boolean overview = state == LauncherState.OVERVIEW;
        setVisibility(overview ? View.VISIBLE : View.GONE);
        setOverviewStateEnabled(overview);
        if (!overview) {
            reset();
        }
    }

    @Override
    public void setStateWithAnimation(LauncherState toState, StateAnimationConfig config,
            PendingAnimation animation) {
        setState(toState);
    }
}
