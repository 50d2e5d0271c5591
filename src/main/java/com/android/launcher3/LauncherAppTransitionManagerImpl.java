package com.android.launcher3;

import static com.android.launcher3.BaseActivity.INVISIBLE_BY_APP_TRANSITIONS;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.app.ActivityOptions;
import android.app.WindowConfiguration;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.launcher3.dragndrop.DragLayer;
import com.android.quickstep.util.RemoteAnimationProvider;
import com.android.systemui.shared.system.ActivityCompat;
import com.android.systemui.shared.system.ActivityOptionsCompat;
import com.android.systemui.shared.system.RemoteAnimationAdapterCompat;
import com.android.systemui.shared.system.RemoteAnimationDefinitionCompat;
import com.android.systemui.shared.system.RemoteAnimationTargetCompat;

/**
 * Opens and closes apps with remote animations: the app's window grows out of the view that was
 * tapped, and shrinks back into the home screen when the app closes. The system runs them; this
 * class gives it the runners and builds the animations when the system starts them.
 */
public abstract class LauncherAppTransitionManagerImpl extends LauncherAppTransitionManager {

    /** How long the system gives the launch of an app from the home screen or from recents. */
    private static final long APP_LAUNCH_DURATION = 500;
    private static final long RECENTS_LAUNCH_DURATION = 336;
    /** How long the system gives the close of an app to the home screen. */
    private static final long CLOSING_TRANSITION_DURATION_MS = 250;
    private static final long STATUS_BAR_TRANSITION_DURATION = 120;

    protected final Launcher mLauncher;
    protected final DragLayer mDragLayer;
    protected final Handler mHandler;
    protected DeviceProfile mDeviceProfile;
    /** How far the home screen moves up while an app opens over it. */
    protected final float mContentTransY;
    /** Builds the window animation of the next close in place of the launcher's own, if set. */
    protected RemoteAnimationProvider mRemoteAnimationProvider;

    /** Keeps the launcher counted as hidden while an app opens over it. */
    protected final AnimatorListenerAdapter mForceInvisibleListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationStart(Animator animation) {
            mLauncher.addForceInvisibleFlag(INVISIBLE_BY_APP_TRANSITIONS);
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            mLauncher.clearForceInvisibleFlag(INVISIBLE_BY_APP_TRANSITIONS);
        }
    };

    public LauncherAppTransitionManagerImpl(Context context) {
        mLauncher = Launcher.getLauncher(context);
        mDragLayer = mLauncher.getDragLayer();
        mHandler = new Handler(Looper.getMainLooper());
        mDeviceProfile = mLauncher.getDeviceProfile();
        mContentTransY = mLauncher.getResources().getDimensionPixelSize(R.dimen.content_trans_y);
        registerRemoteAnimations();
    }

    @Override
    public void onDeviceProfileChanged(DeviceProfile dp) {
        mDeviceProfile = dp;
    }

    /** The options that make the app of {@code v} open out of {@code v} by the launcher's runner. */
    @Override
    public ActivityOptions getActivityLaunchOptions(Launcher launcher, View v) {
        boolean fromRecents = isLaunchingFromRecents(v, null /* targets */);
        LauncherAnimationRunner runner = new LauncherAnimationRunner(
                new AppLaunchAnimationRunner(v), true /* startAtFrontOfQueue */);
        long duration = fromRecents ? RECENTS_LAUNCH_DURATION : APP_LAUNCH_DURATION;
        long statusBarTransitionDelay = duration - STATUS_BAR_TRANSITION_DURATION;
        return ActivityOptionsCompat.makeRemoteAnimation(
                new RemoteAnimationAdapterCompat(runner, duration, statusBarTransitionDelay));
    }

    /** Whether {@code v} launches a task shown in recents rather than an app of the home screen. */
    protected abstract boolean isLaunchingFromRecents(View v,
            @Nullable RemoteAnimationTargetCompat[] targets);

    /** Adds to {@code anim} the opening of the app window out of {@code v} and the home screen's part. */
    protected abstract void composeIconLaunchAnimator(AnimatorSet anim, @Nullable View v,
            @NonNull RemoteAnimationTargetCompat[] appTargets,
            @NonNull RemoteAnimationTargetCompat[] wallpaperTargets,
            boolean launcherIsATargetWithMode);

    /** The animator of the opening windows, from {@code v} to {@code targetBounds}. */
    protected abstract ValueAnimator getOpeningWindowAnimators(View v,
            RemoteAnimationTargetCompat[] appTargets,
            RemoteAnimationTargetCompat[] wallpaperTargets, Rect targetBounds,
            boolean launcherTaskStartsBelow);

    /** The animator of the closing windows, back into the home screen. */
    protected abstract Animator getClosingWindowAnimators(
            @NonNull RemoteAnimationTargetCompat[] appTargets,
            @NonNull RemoteAnimationTargetCompat[] wallpaperTargets);

    /**
     * The home screen's part of a transition, moved by {@code transY}, and what puts its views
     * back at the end.
     */
    protected abstract Pair<AnimatorSet, Runnable> getLauncherContentAnimator(boolean isAppOpening,
            float[] transY);

    /** The runner of the system's transition that brings the home screen back over a closing app. */
    abstract WrappedAnimationRunnerImpl getWallpaperIntraOpenRunner();

    /** Tells the system to run the launcher's animation whenever an app closes to home. */
    private void registerRemoteAnimations() {
        RemoteAnimationDefinitionCompat definition = new RemoteAnimationDefinitionCompat();
        definition.addRemoteAnimation(WindowManager.TRANSIT_OLD_WALLPAPER_OPEN,
                WindowConfiguration.ACTIVITY_TYPE_STANDARD,
                new RemoteAnimationAdapterCompat(new LauncherAnimationRunner(
                        getWallpaperIntraOpenRunner(), false /* startAtFrontOfQueue */),
                        CLOSING_TRANSITION_DURATION_MS, 0 /* statusBarTransitionDelay */));
        new ActivityCompat(mLauncher).registerRemoteAnimations(definition);
    }

    /** Whether the launcher's own task is among {@code targets} in {@code mode}. */
    protected boolean launcherIsATargetWithMode(RemoteAnimationTargetCompat[] targets, int mode) {
        for (RemoteAnimationTargetCompat target : targets) {
            if (target.mode == mode && target.taskId == mLauncher.getTaskId()) {
                return true;
            }
        }
        return false;
    }

    /** The bounds of the opening app window, the whole screen when none opens. */
    protected Rect getWindowTargetBounds(RemoteAnimationTargetCompat[] appTargets) {
        Rect bounds = new Rect(0, 0, mDeviceProfile.widthPx, mDeviceProfile.heightPx);
        for (RemoteAnimationTargetCompat target : appTargets) {
            if (target.mode == RemoteAnimationTargetCompat.MODE_OPENING) {
                bounds.set(target.localBounds != null ? target.localBounds
                        : target.screenSpaceBounds);
                break;
            }
        }
        return bounds;
    }

    /** Builds the launch of the app of a view when the system starts it. */
    private class AppLaunchAnimationRunner implements WrappedAnimationRunnerImpl {

        private final View mV;

        AppLaunchAnimationRunner(View v) {
            mV = v;
        }

        @Override
        public Handler getHandler() {
            return mHandler;
        }

        @Override
        public void onCreateAnimation(RemoteAnimationTargetCompat[] appTargets,
                RemoteAnimationTargetCompat[] wallpaperTargets,
                LauncherAnimationRunner.AnimationResult result) {
            AnimatorSet anim = new AnimatorSet();
            boolean launcherClosing = launcherIsATargetWithMode(appTargets,
                    RemoteAnimationTargetCompat.MODE_CLOSING);
            composeIconLaunchAnimator(anim, mV, appTargets, wallpaperTargets, launcherClosing);
            if (launcherClosing) {
                anim.addListener(mForceInvisibleListener);
            }
            result.setAnimation(anim, mLauncher);
        }
    }
}
