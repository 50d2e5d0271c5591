/*
 * Base for the toggle bar's screen states, each of which has a name and owns one UI controller
 * that the subclass's createUIController builds during construction. The lifecycle calls create,
 * pause, resume and destroy are logged and forwarded to that controller when it is not null, and
 * destroy also marks the state as destroyed. Navigation goes through the launcher's
 * ToggleBarManager: back finishes this state, and changeToggleBarState hands a new state and the
 * clicked index to the manager. Two states are equal when they share a non-empty name.
 */
package com.oppo.launcher.toggleBar.state;

import android.text.TextUtils;

import com.android.launcher3.Workspace;
import com.android.launcher3.model.data.ItemInfo;
import com.oppo.launcher.DebugLog;
import com.oppo.launcher.Launcher;
import com.oppo.launcher.toggleBar.ToggleBarManager;
import com.oppo.launcher.toggleBar.uiController.ToggleBarBaseUIController;
import com.oppo.launcher.toggleBar.uiController.ToggleBarLayoutUIController;

public abstract class ToggleBarBaseState {
    private static final String TAG = "ToggleBarBaseState";
    private static final String MAIN_STATE = "main";

    private String mStateName;

    private boolean mIsDestroy;

    protected Launcher mLauncher;
    protected Workspace mWorkspace;

    protected ToggleBarBaseUIController mUIController;

    public ToggleBarBaseState(Launcher launcher, String stateName) {
        mLauncher = launcher;
        mWorkspace = mLauncher.getWorkspace();
        mStateName = stateName;
        // createUIController is a virtual call made before the subclass constructor body runs, so
        // implementations may rely only on mLauncher and the fields set above, not on their own
        // initialized fields.
        mUIController = createUIController();
    }

    public abstract ToggleBarBaseUIController createUIController();

    public void create() {
        DebugLog.d(TAG, "create, this = " + this);
        if (mUIController != null) {
            mUIController.createView();
        }
    }

    /**
     * @param clickItemIndex The index of ToggleBarItem to ToggleBarContentView
     */
    public void pause(int clickItemIndex) {
        DebugLog.d(TAG, "pause, clickItemIndex = " + clickItemIndex + ",this = " + this);
        if (mUIController != null) {
            mUIController.pause(clickItemIndex);
        }
    }

    public void pause(int clickItemIndex, boolean isAnim) {
        // Only a layout controller receives the animated pause; for any other controller type this
        // call does nothing.
        if (mUIController != null && mUIController instanceof ToggleBarLayoutUIController) {
            mUIController.pause(clickItemIndex, isAnim);
        }
    }

    public void resume(boolean backResume) {
        DebugLog.d(TAG, "resume, backResume = " + backResume + ", launcher state = "
                + String.valueOf(mLauncher.getStateManager().getState()) + ",this = " + this);
        if (mUIController != null) {
            mUIController.resume();
        }
    }

    public void destroy(boolean force) {
        DebugLog.d(TAG, "destroy, animate = " + force + ",this = " + this);
        if (mUIController != null) {
            mUIController.destroy(force);
        }
        // Set even when no controller exists, so isDestroyed reports true after any destroy call.
        mIsDestroy = true;
    }

    public boolean isDestroyed() {
        return mIsDestroy;
    }

    public boolean onBackPressed() {
        ToggleBarManager toggleBarManager = mLauncher.getToggleBarManager();
        // By default, back removes this state through the manager and reports the event as
        // consumed.
        toggleBarManager.finish(this, true);
        return true;
    }

    @Override
    public boolean equals(Object toggleBarState) {
        if (toggleBarState instanceof ToggleBarBaseState) {
            // A null or empty name never matches, so such a state is not equal even to itself.
            if (!TextUtils.isEmpty(mStateName)
                    && mStateName.equals(((ToggleBarBaseState) toggleBarState).mStateName)) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    public boolean supportIconSelected() {
        return false;
    }

    public void changeToggleBarState(ToggleBarBaseState state, int clickItemIndex) {
        ToggleBarManager toggleBarManager = mLauncher.getToggleBarManager();
        toggleBarManager.changeToggleBarState(state, clickItemIndex);
    }

    public void notifyDataChange() {
        mUIController.notifyDataChange();
    }

    public void onToggleBarItemParamsChanged(ItemInfo item) {
        if (mUIController != null) {
            mUIController.onToggleBarItemParamsChanged(item);
        }
    }

    public boolean canSnapWorkspacePage() {
        return true;
    }

    public int getToggleBarContentHeight() {
        return mUIController != null ? mUIController.getContentViewHeight() : 0;
    }

    public boolean isInMainState() {
        return mStateName.equals(MAIN_STATE);
    }
}
