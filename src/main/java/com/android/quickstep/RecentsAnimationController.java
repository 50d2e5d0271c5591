package com.android.quickstep;

import static com.android.launcher3.util.Executors.MAIN_EXECUTOR;

import com.android.systemui.shared.recents.model.ThumbnailData;
import com.android.systemui.shared.system.RecentsAnimationControllerCompat;
import com.coloros.quickstep.rapidreaction.ZoomWindowData;

import java.util.function.Consumer;

/**
 * The launcher's handle on a running recents animation: it finishes the animation to the launcher
 * or back to the app, and tells its listener once that is done.
 */
public class RecentsAnimationController {

    private final RecentsAnimationControllerCompat mController;
    private Consumer<RecentsAnimationController> mOnFinishedListener;
    private boolean mFinishRequested = false;

    public RecentsAnimationController(RecentsAnimationControllerCompat controller,
            Consumer<RecentsAnimationController> onFinishedListener) {
        mController = controller;
        mOnFinishedListener = onFinishedListener;
    }

    /** Adds a listener that hears when the animation was finished. */
    public void setFinishedListener(Consumer<RecentsAnimationController> listener) {
        Consumer<RecentsAnimationController> previous = mOnFinishedListener;
        mOnFinishedListener = previous == null ? listener : previous.andThen(listener);
    }

    public RecentsAnimationControllerCompat getController() {
        return mController;
    }

    public ThumbnailData screenshotTask(int taskId) {
        return mController.screenshotTask(taskId);
    }

    /** Keeps a docked split-screen app small while the launcher is shown: a window manager part. */
    public void setSplitScreenMinimized(boolean splitScreenMinimized) {
    }

    /** Whether the system bars take the launcher's look instead of the app's. */
    public void setUseLauncherSystemBarFlags(boolean useLauncherSysBarFlags) {
        mController.setAnimationTargetsBehindSystemBars(!useLauncherSysBarFlags);
    }

    /** Finishes to the launcher (toRecents) or back to the app, then runs the callback. */
    public void finish(boolean toRecents, Runnable onFinishComplete) {
        finish(toRecents, onFinishComplete, false);
    }

    public void finish(boolean toRecents, Runnable onFinishComplete, boolean sendUserLeaveHint) {
        if (mFinishRequested) {
            if (onFinishComplete != null) {
                MAIN_EXECUTOR.execute(onFinishComplete);
            }
            return;
        }
        mFinishRequested = true;
        mController.finish(toRecents, sendUserLeaveHint);
        MAIN_EXECUTOR.execute(() -> {
            if (onFinishComplete != null) {
                onFinishComplete.run();
            }
            if (mOnFinishedListener != null) {
                mOnFinishedListener.accept(this);
            }
        });
    }

    /**
     * Finishes to the launcher with the app moved into the given zoom window; moving it is the
     * window manager's part, so here it finishes as to the launcher.
     */
    public void finishZoom(boolean toRecents, Runnable onFinishComplete, boolean sendUserLeaveHint,
            ZoomWindowData data) {
        finish(toRecents, onFinishComplete, sendUserLeaveHint);
    }
}
