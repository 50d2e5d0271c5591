// Stand-in for SystemUI's plugin interface LauncherOverlayManager: the launcher's -1 screen overlay
// contract. Every member has a do-nothing default, as the launcher may run with no overlay.
package com.android.systemui.plugins.shared;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

public interface LauncherOverlayManager extends Application.ActivityLifecycleCallbacks {

    default void onAttachedToWindow() { }

    default void onDetachedFromWindow() { }

    default void hideOverlay(boolean animate) {
        hideOverlay(animate ? 200 : 0);
    }

    default void hideOverlay(int duration) { }

    @Override
    default void onActivityCreated(Activity activity, Bundle bundle) { }

    @Override
    default void onActivityStarted(Activity activity) { }

    @Override
    default void onActivityResumed(Activity activity) { }

    @Override
    default void onActivityPaused(Activity activity) { }

    @Override
    default void onActivityStopped(Activity activity) { }

    @Override
    default void onActivitySaveInstanceState(Activity activity, Bundle bundle) { }

    @Override
    default void onActivityDestroyed(Activity activity) { }

    /** The overlay that the workspace drives while it scrolls past its first page. */
    interface LauncherOverlay {
        void onScrollInteractionBegin();

        void onScrollInteractionEnd();

        void onScrollChange(float progress, boolean rtl);

        void setOverlayCallbacks(LauncherOverlayCallbacks callbacks);
    }

    /** Told how far the overlay has scrolled in. */
    interface LauncherOverlayCallbacks {
        void onScrollChanged(float progress);
    }
}
