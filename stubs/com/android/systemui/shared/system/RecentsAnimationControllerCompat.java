// Stand-in for SystemUI's shared library RecentsAnimationControllerCompat: the window manager's side
// of a recents animation, kept as state that the launcher sets and reads.
package com.android.systemui.shared.system;

import com.android.systemui.shared.recents.model.ThumbnailData;

public class RecentsAnimationControllerCompat {
    private boolean mInputConsumerEnabled;
    private boolean mAnimationTargetsBehindSystemBars = true;
    private boolean mWillFinishToHome;
    private boolean mFinished;
    private boolean mMovedToTop;

    public ThumbnailData screenshotTask(int taskId) {
        return new ThumbnailData();
    }

    public void setInputConsumerEnabled(boolean enabled) {
        mInputConsumerEnabled = enabled;
    }

    public void setAnimationTargetsBehindSystemBars(boolean behindSystemBars) {
        mAnimationTargetsBehindSystemBars = behindSystemBars;
    }

    public void setWillFinishToHome(boolean willFinishToHome) {
        mWillFinishToHome = willFinishToHome;
    }

    public boolean willFinishToHome() {
        return mWillFinishToHome;
    }

    /** Ends the animation: toHome leaves the launcher on top, otherwise the app returns. */
    public void finish(boolean toHome, boolean sendUserLeaveHint) {
        mFinished = true;
        mMovedToTop = toHome;
    }

    public boolean isFinished() {
        return mFinished;
    }

    public boolean isInputConsumerEnabled() {
        return mInputConsumerEnabled;
    }
}
