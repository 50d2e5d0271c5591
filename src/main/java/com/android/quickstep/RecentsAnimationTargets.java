package com.android.quickstep;

import static com.android.systemui.shared.system.RemoteAnimationTargetCompat.MODE_CLOSING;

import android.graphics.Rect;

import com.android.systemui.shared.system.RemoteAnimationTargetCompat;

/**
 * The windows of a recents animation: the closing apps that the gesture moves, and where the
 * launcher's content sits.
 */
public class RecentsAnimationTargets extends RemoteAnimationTargets {

    public final Rect homeContentInsets;
    public final Rect minimizedHomeBounds;

    public RecentsAnimationTargets(RemoteAnimationTargetCompat[] apps, Rect homeContentInsets,
            Rect minimizedHomeBounds) {
        super(apps, new RemoteAnimationTargetCompat[0], MODE_CLOSING);
        this.homeContentInsets = homeContentInsets;
        this.minimizedHomeBounds = minimizedHomeBounds;
    }

    /** Whether the animation moves any window. */
    public boolean hasTargets() {
        return unfilteredApps.length != 0;
    }

    /** The moved window of the task, or null. */
    public RemoteAnimationTargetCompat findTask(int taskId) {
        for (RemoteAnimationTargetCompat target : apps) {
            if (target.taskId == taskId) {
                return target;
            }
        }
        return null;
    }
}
