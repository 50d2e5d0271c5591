// Stand-in for SystemUI's shared library RemoteAnimationRunnerCompat: what the system calls when a
// remote animation that the launcher runs starts or is cancelled.
package com.android.systemui.shared.system;

public interface RemoteAnimationRunnerCompat {
    void onAnimationStart(RemoteAnimationTargetCompat[] apps,
            RemoteAnimationTargetCompat[] wallpapers, Runnable finishedCallback);

    void onAnimationCancelled();
}
