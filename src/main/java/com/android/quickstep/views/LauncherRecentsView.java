/*
 * Ties recents to the launcher's state machine. Entering OVERVIEW makes the view visible, shows
 * its controls, enables overview and makes the content fully opaque. Any other state removes the
 * view from layout and resets it. startHome and showRecents only ask the state manager for NORMAL
 * or OVERVIEW. The animated path raises the enter or exit flag, then applies the target state at
 * once.
 */
package com.android.quickstep.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.android.launcher3.Launcher;
import com.android.launcher3.LauncherState;
import com.android.launcher3.anim.PendingAnimation;
import com.android.launcher3.statemanager.StateManager.StateHandler;
import com.android.launcher3.states.StateAnimationConfig;
import com.android.quickstep.LauncherActivityInterface;
import com.coloros.quickstep.views.ColorRecentsView;

/**
 * The launcher's recents, its overview panel: shown and loaded in the OVERVIEW state, with its
 * clear all panel and dock, hidden in the others; leaving it goes back to the workspace.
 */
public class LauncherRecentsView extends ColorRecentsView<Launcher>
        implements StateHandler<LauncherState> {

    public LauncherRecentsView(Context context) {
        this(context, null);
    }

    public LauncherRecentsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LauncherRecentsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr, LauncherActivityInterface.INSTANCE);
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
        // GONE rather than INVISIBLE, so the view takes no layout room outside overview.
        setVisibility(overview ? View.VISIBLE : View.GONE);
        setControlViewVisible(overview);
        setOverviewStateEnabled(overview);
        if (overview) {
            // Opaque content is restored here because state animations fade it through
            // CONTENT_ALPHA and may leave it below 1.
            setContentAlpha(1);
            correctDockAndClearViewVisibility(state);
        } else {
            reset();
        }
    }

    @Override
    public void setStateWithAnimation(LauncherState toState, StateAnimationConfig config,
            PendingAnimation animation) {
        boolean toOverview = toState == LauncherState.OVERVIEW;
        if (toOverview) {
            isEnterStateAnimRunning = true;
        } else {
            isExitStateAnimRunning = true;
        }
        animation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                // Clears both flags, whichever was raised, once the state animation ends,
                // including when it is cancelled.
                isEnterStateAnimRunning = false;
                isExitStateAnimRunning = false;
            }
        });
        // The state is applied at the animation's start, not its end, so the view is already
        // visible or hidden while the animation runs.
        setState(toState);
    }
}
