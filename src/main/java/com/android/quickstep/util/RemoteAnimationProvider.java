package com.android.quickstep.util;

import android.animation.AnimatorSet;

import com.android.systemui.shared.system.RemoteAnimationTargetCompat;

/** Builds the window animation of a remote transition in place of the launcher's own. */
public interface RemoteAnimationProvider {

    AnimatorSet createWindowAnimation(RemoteAnimationTargetCompat[] appTargets,
            RemoteAnimationTargetCompat[] wallpaperTargets);
}
