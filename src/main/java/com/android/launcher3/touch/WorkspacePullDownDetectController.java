package com.android.launcher3.touch;

import androidx.lifecycle.LifecycleOwner;

import com.oppo.launcher.Launcher;

/**
 * Follows the launcher's life to arm the pull-down gesture of the workspace: the gesture is
 * taken only while the launcher is resumed.
 */
public class WorkspacePullDownDetectController implements Launcher.ILauncherLifecycleObserver {

    private final Launcher mLauncher;
    private boolean mEnabled;

    public WorkspacePullDownDetectController(Launcher launcher) {
        mLauncher = launcher;
    }

    @Override
    public void onResume(LifecycleOwner owner) {
        mEnabled = true;
    }

    @Override
    public void onPause(LifecycleOwner owner) {
        mEnabled = false;
    }

    /** Whether a pull down on the workspace is taken now. */
    public boolean isEnabled() {
        return mEnabled && !mLauncher.isWorkspaceLoading();
    }
}
