// Stand-in for SystemUI's shared library RecentsAnimationListener: what the window manager tells the
// launcher about a recents animation that it started.
package com.android.systemui.shared.system;

import android.graphics.Rect;

import com.android.systemui.shared.recents.model.ThumbnailData;

public interface RecentsAnimationListener {

    /** The animation started: the controller and the windows that take part in it. */
    void onAnimationStart(RecentsAnimationControllerCompat controller,
            RemoteAnimationTargetCompat[] apps, Rect homeContentInsets, Rect minimizedHomeBounds);

    /** The animation was cancelled, with the snapshot of the task that was on top, if any. */
    void onAnimationCanceled(ThumbnailData taskSnapshot);

    /** A task was started while the animation ran. */
    void onTaskAppeared(RemoteAnimationTargetCompat app);
}
