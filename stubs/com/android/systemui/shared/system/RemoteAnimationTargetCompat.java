// Stand-in for SystemUI's shared library RemoteAnimationTargetCompat: a window taking part in a
// remote animation, as a plain value holder.
package com.android.systemui.shared.system;

import android.graphics.Point;
import android.graphics.Rect;
import android.view.RemoteAnimationTarget;

public class RemoteAnimationTargetCompat {
    public static final int MODE_OPENING = 0;
    public static final int MODE_CLOSING = 1;
    public static final int MODE_CHANGING = 2;

    public static final int ACTIVITY_TYPE_UNDEFINED = 0;
    public static final int ACTIVITY_TYPE_STANDARD = 1;
    public static final int ACTIVITY_TYPE_HOME = 2;
    public static final int ACTIVITY_TYPE_RECENTS = 3;

    public final int taskId;
    public final int mode;
    public final SurfaceControlCompat leash;
    public final boolean isTranslucent;
    public final Rect clipRect;
    public final int prefixOrderIndex;
    public final Point position;
    public final Rect localBounds;
    public final Rect sourceContainerBounds;
    public final Rect screenSpaceBounds;
    public final Rect contentInsets;
    public final int activityType;
    public final boolean isNotInRecents;

    public RemoteAnimationTargetCompat(int taskId, int mode, Rect bounds, int activityType,
            boolean isNotInRecents) {
        this.taskId = taskId;
        this.mode = mode;
        this.leash = new SurfaceControlCompat();
        this.isTranslucent = false;
        this.clipRect = new Rect(bounds);
        this.prefixOrderIndex = 0;
        this.position = new Point(bounds.left, bounds.top);
        this.localBounds = new Rect(bounds);
        this.sourceContainerBounds = new Rect(bounds);
        this.screenSpaceBounds = new Rect(bounds);
        this.contentInsets = new Rect();
        this.activityType = activityType;
        this.isNotInRecents = isNotInRecents;
    }

    /** The system's target, its leash kept as a holder of the transforms applied to it. */
    public RemoteAnimationTargetCompat(RemoteAnimationTarget app) {
        this.taskId = app.taskId;
        this.mode = app.mode;
        // The leash is a new holder that is not tied to app.leash, so transforms set on it move no
        // real window; SystemUI's class wraps the target's own SurfaceControl here.
        this.leash = new SurfaceControlCompat();
        this.isTranslucent = app.isTranslucent;
        this.clipRect = app.clipRect;
        this.prefixOrderIndex = app.prefixOrderIndex;
        this.position = app.position;
        this.localBounds = app.localBounds;
        this.sourceContainerBounds = app.sourceContainerBounds;
        this.screenSpaceBounds = app.screenSpaceBounds;
        this.contentInsets = app.contentInsets;
        this.activityType = app.windowConfiguration.getActivityType();
        this.isNotInRecents = app.isNotInRecents;
    }

    public static RemoteAnimationTargetCompat[] wrap(RemoteAnimationTarget[] targets) {
        final int length = targets != null ? targets.length : 0;
        RemoteAnimationTargetCompat[] out = new RemoteAnimationTargetCompat[length];
        for (int i = 0; i < length; i++) {
            out[i] = new RemoteAnimationTargetCompat(targets[i]);
        }
        return out;
    }
}
