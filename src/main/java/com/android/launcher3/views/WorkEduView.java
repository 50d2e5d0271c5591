package com.android.launcher3.views;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.launcher3.Launcher;
import com.android.launcher3.LauncherState;
import com.android.launcher3.R;
import com.android.launcher3.Utilities;
import com.android.launcher3.statemanager.StateManager.StateListener;

/**
 * The note that explains the work tab of all apps. It shows once, the first time the drawer
 * opens with a work profile, over the drag layer; a tap dismisses it for good.
 */
public class WorkEduView extends TextView {

    public static final String KEY_WORK_EDU_SHOWN = "showed_work_profile_edu";

    public WorkEduView(Context context) {
        this(context, null);
    }

    public WorkEduView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText(R.string.work_profile_edu_work_apps);
        setOnClickListener(v -> dismiss());
    }

    private void dismiss() {
        Utilities.getPrefs(getContext()).edit().putBoolean(KEY_WORK_EDU_SHOWN, true).apply();
        if (getParent() instanceof android.view.ViewGroup) {
            ((android.view.ViewGroup) getParent()).removeView(this);
        }
    }

    private static boolean isShown(Launcher launcher) {
        SharedPreferences prefs = Utilities.getPrefs(launcher);
        return prefs.getBoolean(KEY_WORK_EDU_SHOWN, false);
    }

    /** Shows the note over the launcher unless it was dismissed before. */
    public static void showWorkEduIfNeeded(Launcher launcher) {
        if (isShown(launcher)) {
            return;
        }
        WorkEduView view = new WorkEduView(launcher);
        launcher.getDragLayer().addView(view, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM));
    }

    /**
     * Waits for the drawer to open and shows the note then; returns the listener that waits, or
     * null when the note was dismissed before. The previous listener is replaced.
     */
    public static StateListener<LauncherState> showEduFlowIfNeeded(Launcher launcher,
            StateListener<LauncherState> oldListener) {
        if (oldListener != null) {
            launcher.getStateManager().removeStateListener(oldListener);
        }
        if (isShown(launcher)) {
            return null;
        }
        StateListener<LauncherState> listener = new StateListener<LauncherState>() {
            @Override
            public void onStateTransitionComplete(LauncherState finalState) {
                if (finalState == LauncherState.ALL_APPS) {
                    launcher.getStateManager().removeStateListener(this);
                    showWorkEduIfNeeded(launcher);
                }
            }
        };
        launcher.getStateManager().addStateListener(listener);
        return listener;
    }
}
