// Stand-in for SystemUI's shared library RemoteAnimationTargetCompat: a window taking part in a
// remote animation, as a plain value holder.
package com.android.systemui.shared.system;

import android.graphics.Point;
import android.graphics.Rect;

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
}
