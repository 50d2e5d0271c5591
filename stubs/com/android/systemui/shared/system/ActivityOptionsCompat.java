// Stand-in for SystemUI's shared library ActivityOptionsCompat: the framework's options that hand
// an app's launch animation to the launcher's remote runner.
package com.android.systemui.shared.system;

import android.app.ActivityOptions;

public abstract class ActivityOptionsCompat {

    public static ActivityOptions makeRemoteAnimation(
            RemoteAnimationAdapterCompat remoteAnimationAdapter) {
        return ActivityOptions.makeRemoteAnimation(remoteAnimationAdapter.getWrapped());
    }
}
