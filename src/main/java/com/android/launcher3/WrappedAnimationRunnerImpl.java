package com.android.launcher3;

import android.os.Handler;

import com.android.systemui.shared.system.RemoteAnimationTargetCompat;

/**
 * Builds the launcher's side of a remote animation: what {@link LauncherAnimationRunner} runs on
 * {@link #getHandler()} when the system starts it.
 */
public interface WrappedAnimationRunnerImpl {
    Handler getHandler();

    void onCreateAnimation(RemoteAnimationTargetCompat[] appTargets,
            RemoteAnimationTargetCompat[] wallpaperTargets,
            LauncherAnimationRunner.AnimationResult result);
}
