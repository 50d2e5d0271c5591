// Stand-in for SystemUI's shared library ActivityCompat: registers an activity's remote animations
// with the framework.
package com.android.systemui.shared.system;

import android.app.Activity;

public class ActivityCompat {
    private final Activity mWrapped;

    public ActivityCompat(Activity activity) {
        mWrapped = activity;
    }

    public void registerRemoteAnimations(RemoteAnimationDefinitionCompat definition) {
        mWrapped.registerRemoteAnimations(definition.getWrapped());
    }

    public void unregisterRemoteAnimations() {
        mWrapped.unregisterRemoteAnimations();
    }
}
