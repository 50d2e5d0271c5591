/*
 * Drives the wallpaper zoom-out from launcher state changes. As a state handler it takes each
 * state's depth either at once through setState, or as an animated float added to the shared state
 * animation through DEPTH, whose setter routes back into setDepth. setDepth clamps the value,
 * skips repeats and passes the new value to WallpaperManager for the drag layer's window.
 */
package com.android.launcher3.statehandlers;

import android.app.WallpaperManager;
import android.os.IBinder;
import android.util.FloatProperty;

import com.android.launcher3.Launcher;
import com.android.launcher3.LauncherState;
import com.android.launcher3.anim.Interpolators;
import com.android.launcher3.anim.PendingAnimation;
import com.android.launcher3.statemanager.StateManager.StateHandler;
import com.android.launcher3.states.StateAnimationConfig;

/**
 * Sets how far the wallpaper zooms out behind the launcher: not at all on the home screen, fully
 * when recents or an app covers it.
 */
public class DepthController implements StateHandler<LauncherState> {

    /**
     * Lets PendingAnimation animate mDepth; every frame goes through setDepth, so animated values
     * are clamped and sent like direct ones.
     */
    public static final FloatProperty<DepthController> DEPTH =
            new FloatProperty<DepthController>("depth") {
                @Override
                public void setValue(DepthController depthController, float depth) {
                    depthController.setDepth(depth);
                }

                @Override
                public Float get(DepthController depthController) {
                    return depthController.mDepth;
                }
            };

    private final Launcher mLauncher;
    private final WallpaperManager mWallpaperManager;

    /** 0 shows the wallpaper as it is, 1 zooms it fully out. */
    private float mDepth;

    public DepthController(Launcher l) {
        mLauncher = l;
        mWallpaperManager = l.getSystemService(WallpaperManager.class);
    }

    @Override
    public void setState(LauncherState toState) {
        setDepth(toState.getDepth(mLauncher));
    }

    @Override
    public void setStateWithAnimation(LauncherState toState, StateAnimationConfig config,
            PendingAnimation animation) {
        // Moves with this flag leave the depth where it is.
        if (config.hasAnimationFlag(StateAnimationConfig.SKIP_DEPTH_CONTROLLER)) {
            return;
        }
        float toDepth = toState.getDepth(mLauncher);
        // No animator is added when the depth already equals the target.
        if (Float.compare(mDepth, toDepth) != 0) {
            animation.setFloat(this, DEPTH, toDepth,
                    config.getInterpolator(StateAnimationConfig.ANIM_DEPTH, Interpolators.LINEAR));
        }
    }

    private void setDepth(float depth) {
        // Clamped into 0..1; for example, 1.3 becomes 1 and -0.2 becomes 0.
        depth = Math.max(0, Math.min(1, depth));
        if (Float.compare(mDepth, depth) == 0) {
            return;
        }
        mDepth = depth;
        // Without a drag layer or its window token, the value is stored but not sent, and only the
        // next different value reaches the wallpaper.
        IBinder windowToken = mLauncher.getDragLayer() == null ? null
                : mLauncher.getDragLayer().getWindowToken();
        if (windowToken != null && mWallpaperManager != null) {
            mWallpaperManager.setWallpaperZoomOut(windowToken, mDepth);
        }
    }
}
