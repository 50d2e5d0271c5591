/*
 * Builds the window animations for an app opening from and closing to the home screen, plus the
 * matching scale-and-fade of launcher content. On each frame, a
 * ColorLauncherAppTransitionValueAnimator reports an interpolated rect and a progress value. The
 * listeners turn these into a matrix, crop, alpha and corner radius for each remote target and
 * pass them to a SurfaceTransactionApplier, while a FloatingIconView moves and fades in step. The
 * shared InterruptParam records each running animation's progress and the task and view it belongs
 * to. A close started on the same item during an open, or the reverse, then begins from the
 * mirrored progress rather than from zero. Speed and duration scale come from system settings,
 * read at construction and again whenever a ContentObserver reports a change.
 */
package com.android.launcher3;

import static android.view.Surface.ROTATION_0;
import static android.view.Surface.ROTATION_90;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.os.UserHandle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.OplusScreenDragUtil;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.launcher3.allapps.AllAppsContainerView;
import com.android.launcher3.anim.Interpolators;
import com.android.launcher3.folder.FolderIcon;
import com.android.launcher3.states.ColorBaseLauncherState;
import com.android.launcher3.touch.PagedOrientationHandler;
import com.android.launcher3.util.DefaultDisplay;
import com.android.launcher3.views.FloatingIconView;
import com.android.quickstep.RecentsModel;
import com.android.quickstep.SysUINavigationMode;
import com.android.quickstep.TaskViewUtils;
import com.android.quickstep.util.SurfaceTransactionApplier;
import com.android.quickstep.util.TaskViewSimulator;
import com.android.quickstep.views.RecentsView;
import com.android.systemui.shared.recents.model.Task;
import com.android.systemui.shared.system.ActivityManagerWrapper;
import com.android.systemui.shared.system.RemoteAnimationTargetCompat;
import com.android.systemui.shared.system.SyncRtSurfaceTransactionApplierCompat;
import com.coloros.quickstep.utils.RoundCornerLoader;
import com.oppo.launcher.DebugLog;
import com.oppo.launcher.FeatureOption;
import com.oppo.launcher.filter.DeepProtectedAppsManager;
import com.oppo.launcher.util.DebugLogPUtil;
import com.oppo.launcher.util.LauncherUtil;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Replaces the base launch and return animations with an icon-to-window morph done in two phases.
 * The first phase moves a square, icon-shaped crop of the window. The second phase expands that
 * crop to the full window, or shrinks it back on close.
 */
public class ColorLauncherAppTransitionManagerImpl extends LauncherAppTransitionManagerImpl {
    private static final String TAG = "ColorLauncherAppTransitionManagerImpl";

    // SlowSpeed
    public static final int SLOW_SPEED_FLAG = 2;
    // QuickSpeed
    public static final int QUICK_SPEED_FLAG = 0;
    // NormalSpeed
    public static final int NORMAL_SPEED_FLAG = 1;

    /**
     * Static, so every instance shares the value last read from settings. createViewAnimator uses
     * it as an index into ColorLauncherAppTransitionValueAnimator.DURATION_MS, so it must stay a
     * valid index there (0, 1 or 2 here).
     */
    public static int sColorAnimSpeedFlag = NORMAL_SPEED_FLAG;

    /**
     * Holds the global animator duration scale, which defaults to 1 when the setting is absent. It
     * is rewritten by the constructor and by every settings change.
     */
    public static float sDurationScale = 1f;

    /**
     * A single scratch rect shared by the open and close frame listeners. Each target's loop pass
     * sets it completely before handing it to the surface builder, so no value carries over
     * between targets.
     */
    private Rect mCropRect = new Rect();

    private boolean DEBUG_LOG = false;

    /**
     * Registers itself for the two settings URIs when constructed. onDestroy unregisters it.
     */
    private ColorLauncherAppTransitionObserver mObserer;
    /**
     * Starts as the screen's rounded-corner radius and is re-read at the start of each opening
     * animation. The close animation uses whatever value was last read.
     */
    private float mWindowCornerRadius;

    /**
     * Opening timeline: the icon fades out as progress goes from 0.2 to 0.4. The window crop then
     * grows from the icon square to the full window as progress goes from 0.4 to 1.0.
     */
    public static final float OPEN_ICON_ALPHA_THRESHOLD = 0.2f;
    public static final float OPEN_WINDOW_START_CLIP = 0.4f;
    public static final float OPEN_WINDOW_STOP_CLIP = 1.0f;

    /**
     * Closing timeline: the crop shrinks toward the icon square as progress goes from 0 to 0.5.
     * The window then fades out between 0.5 and 0.9 and stays fully transparent after 0.9.
     */
    public static final float CLOSE_ICON_ALPHA_THRESHOLD = 0.9f;
    public static final float CLOSE_WINDOW_START_CLIP = 0.0f;
    public static final float CLOSE_WINDOW_STOP_CLIP = 0.5f;

    /**
     * One instance serves both the open and close paths, which is what lets an interrupted
     * animation hand its progress to the reverse one.
     */
    private InterruptParam mInterruptParam;

    /**
     * The speed settings are read before the observer registers, so the first animation already
     * sees the current values. Later changes reach the static fields through the observer's
     * onChange.
     */
    public ColorLauncherAppTransitionManagerImpl(Context context) {
        super(context);
        initAnimSpeedAndDurationScale();
        mObserer = new ColorLauncherAppTransitionObserver();
        mWindowCornerRadius = RoundCornerLoader.INSTANCE
                .get(context)
                .getScreenRoundCornerRadiusPx();
        sDurationScale = Settings.Global.getFloat(
                context.getContentResolver(), Settings.Global.ANIMATOR_DURATION_SCALE, 1.0f);
        mInterruptParam = new InterruptParam(mLauncher);
    }

    /**
     * check if is launching activity from recents
     */
    @Override
    protected boolean isLaunchingFromRecents(View v, @Nullable RemoteAnimationTargetCompat[] targets) {
        // The animation counts as a launch from recents only when the launcher is in OVERVIEW and
        // a task view matching the clicked view or the targets can be found. Otherwise, the icon
        // launch path is used.
        return mLauncher.getStateManager().getState() == LauncherState.OVERVIEW
                && TaskViewUtils.findTaskViewToLaunch(mLauncher, v, targets) != null;
    }

    public InterruptParam getInterruptParam() {
        return mInterruptParam;
    }

    @Override
    protected void composeIconLaunchAnimator(AnimatorSet launchAnimatorSet, @Nullable View v,
                                             @NonNull RemoteAnimationTargetCompat[] appTargets,
                                             @NonNull RemoteAnimationTargetCompat[] wallpaperTargets,
                                             boolean launcherIsATargetWithMode) {
        final AnimatorSet animationControllerAnimators;
        // Under gesture navigation, the set is stored in InterruptParam so it can be found later.
        // Otherwise, it is registered as the state manager's current animation. In both cases, the
        // launcher content animators are added to the same launch set.
        if (SysUINavigationMode.getMode(mLauncher) == SysUINavigationMode.Mode.NO_BUTTON) {
            mInterruptParam.setIconLaunchAnimation(launchAnimatorSet);
            animationControllerAnimators = launchAnimatorSet;
        } else {
            mLauncher.getStateManager().setCurrentAnimation(launchAnimatorSet);
            animationControllerAnimators = launchAnimatorSet;
        }
        // Whether every opening window is translucent, so launcher stays visible below them.
        Rect targetBounds = getWindowTargetBounds(appTargets);
        // The loop stays true only while every opening target is translucent and stops at the
        // first opaque one. For example, if targets are [opening opaque, closing], the result is
        // false after the first pass.
        boolean launcherTaskStartsBelow = true;
        for (int i = 0; i < appTargets.length; i++) {
            if (appTargets[i].mode == RemoteAnimationTargetCompat.MODE_OPENING) {
                launcherTaskStartsBelow &= appTargets[i].isTranslucent;
            }
            if (!launcherTaskStartsBelow) {
                break;
            }
        }
        // The parameter named launcherTaskStartsBelow receives true when at least one opening
        // target is opaque. It is forwarded to FloatingIconView.getFloatingIconView.
        launchAnimatorSet.play(getOpeningWindowAnimators(v, appTargets, wallpaperTargets,
                targetBounds, !launcherTaskStartsBelow));
        // Now use the app targets to animate the content of the launcher.
        if (launcherIsATargetWithMode) {
            // Passes a translation range from 0 to minus mContentTransY. The content animator in
            // this class drives scale and alpha only.
            float[] contentTransY = new float[]{0f, -mContentTransY};
            Pair<AnimatorSet, Runnable> contentAnimator = getLauncherContentAnimator(
                    true , contentTransY);
            animationControllerAnimators.play(contentAnimator.first);
            // The reset callback runs only when the whole launch set ends, restoring drag-layer or
            // all-apps child scale and alpha after the content fade.
            animationControllerAnimators.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    contentAnimator.second.run();
                }
            });
        }

    }

    @Override
    protected ValueAnimator getOpeningWindowAnimators(final View v,
                                                        final RemoteAnimationTargetCompat[] appTargets,
                                                        RemoteAnimationTargetCompat[] wallpaperTargets,
                                                        Rect targetBounds, boolean launcherTaskStartsBelow) {
        DebugLog.d(TAG, "getOpeningWindowAnimators, sColorAnimSpeedFlag:" + sColorAnimSpeedFlag);
        // Re-read on every open, so a radius change since construction is picked up.
        mWindowCornerRadius = RoundCornerLoader.INSTANCE.get(mLauncher)
                .getScreenRoundCornerRadiusPx();

        // The speed flag is only logged here. Every speed uses normalAndSlowAnim, and the flag
        // affects timing through the value animator and the duration table.
        return normalAndSlowAnim(v, appTargets, targetBounds, launcherTaskStartsBelow);
    }

    @Override
    protected Animator getClosingWindowAnimators(@NonNull RemoteAnimationTargetCompat[] appTargets,
                                                 @NonNull RemoteAnimationTargetCompat[] wallpaperTargets) {
        // The wallpaper targets are forwarded but not read by normalCloseAnim's frame listener.
        return normalCloseAnim(appTargets, wallpaperTargets);
    }

    /**
     * Produces the opening animator. startRect is the icon's bounds, or a centered icon-sized rect
     * when there is no view; endRect is the window target bounds. Each frame fades the floating
     * icon out and the window in, then widens the crop. It also records progress, the current rect
     * and the remaining time in InterruptParam so a close can take over mid-flight.
     */
    private ValueAnimator normalAndSlowAnim(View v, RemoteAnimationTargetCompat[] appTargets,
                                            Rect targetBounds, boolean launcherTaskStartsBelow) {
        DebugLog.d(TAG, "open RemoteAnimationTargetCompat:" + Arrays.toString(appTargets));
        // Without a view there is no FloatingIconView, so every call on it below is guarded by
        // this flag or a null check.
        boolean isTargetView = (v != null);
        Point windowPoint = new Point();
        RectF startRect = new RectF();
        FloatingIconView floatingIconView =
                isTargetView ? FloatingIconView.getFloatingIconView(mLauncher, v,
                        launcherTaskStartsBelow, startRect, true) : null;
        // If there is no view to open from, then use the center as the origin regardless of where
        // the touch happened.
        if (!isTargetView) {
            startRect.set(getCenterTargetBounds());
        }

        // A copy is made, so the animator never changes the caller's targetBounds.
        RectF endRect = new RectF(targetBounds);

        // move the start bounds with synthetic insets
        startRect.inset(mDeviceProfile.mStyleBoundOffset, mDeviceProfile.mStyleBoundOffset);

        DebugLog.d(TAG, "normalAndSlowAnim start, startBounds:" + startRect + ", targetBounds:"
                + endRect + ", startProgress:" + mInterruptParam.mCloseWindowAnimProgress);
        // The start factor is 0 for a fresh launch. If a close of the same task and view was
        // interrupted, it is 1 minus that close's progress, so the open resumes where the close
        // left off.
        ColorLauncherAppTransitionValueAnimator openingAnimator = new ColorLauncherAppTransitionValueAnimator(
                mInterruptParam.getWindowOpenStartFactor(appTargets, v), startRect, endRect, v);
        if (isTargetView) {
            openingAnimator.addAnimatorListener(floatingIconView.createAnimatorListener());
        }

        // The full duration is captured once and used every frame to record the remaining time in
        // InterruptParam.
        final long duration = openingAnimator.getDuration();
        // With no view, the applier receives a null view.
        final SurfaceTransactionApplier surfaceApplier = new SurfaceTransactionApplier(floatingIconView);
        final Matrix matrix = new Matrix();
        final RectF iconRect = new RectF();

        int[] position = new int[2];
        mLauncher.getDragLayer().getLocationOnScreen(position);
        float radius = 0f;

        // Rounded window corners apply only in full-screen, non-offset state. Otherwise, the
        // radius stays 0 for the whole animation.
        if (!mDeviceProfile.isMultiWindowMode && !OplusScreenDragUtil.isOffsetState()) {
            radius = mWindowCornerRadius;
        }

        float iconSize = com.oppo.launcher.Utilities.getStyleIconSize(mLauncher.getResources(),
                mDeviceProfile.iconSizePx);
        float iconRadius = com.oppo.launcher.Utilities.getIconRadius(mLauncher, iconSize);
        float progressWindowRadius = 0f;
        if (!mDeviceProfile.isMultiWindowMode && !OplusScreenDragUtil.isOffsetState()) {
            // Scales the icon's corner radius up to window width so the square crop looks like the
            // icon. For example, with iconRadius 30, iconSize 150 and a window 1080 wide, the
            // radius is 30 × 1080 / 150 = 216.
            progressWindowRadius = iconRadius * endRect.width() / iconSize;
        }
        if (DEBUG_LOG) {
            DebugLog.d(TAG, "normalAndSlowAnim, targetBounds:" + endRect + ", iconSize:"
                    + iconSize + ", winRadius:" + radius + ", iconRadius:" + iconRadius
                    + ", progressWindowRadius:" + progressWindowRadius);
        }
        final float windowRadius = radius;
        final float iconWindowRadius = progressWindowRadius;
        // Runs once per frame. A fresh SurfaceParams array is built each time, and the shared
        // matrix and crop are overwritten for each target before it is built.
        openingAnimator.addTransitionUpdateListener((currentRect, progress) -> {
            SyncRtSurfaceTransactionApplierCompat.SurfaceParams[] surfaceParams =
                    new SyncRtSurfaceTransactionApplierCompat.SurfaceParams[appTargets.length];
            float windowAlpha = 1.0f;
            float iconAlphaProgress = 0f;
            float progressRadius = 0f;
            float verticalOffset = 0;
            for (int i = 0; i < appTargets.length; ++i) {
                RemoteAnimationTargetCompat app = appTargets[i];
                SyncRtSurfaceTransactionApplierCompat.SurfaceParams.Builder builder =
                        new SyncRtSurfaceTransactionApplierCompat.SurfaceParams.Builder(app.leash);
                // localBounds, when present, replaces the target's position as the window origin
                // used in the translation.
                windowPoint.set(app.position.x, app.position.y);
                if (app.localBounds != null) {
                    windowPoint.set(app.localBounds.left, app.localBounds.top);
                }
                if (app.mode == RemoteAnimationTargetCompat.MODE_OPENING) {
                    // Up to progress 0.2 the icon is fully opaque. After that it fades linearly
                    // and is clamped. For example, at 0.3 the icon alpha is 0.5 and the window
                    // alpha is also 0.5; from 0.4 on the icon is gone.
                    if(progress <= OPEN_ICON_ALPHA_THRESHOLD) {
                        iconAlphaProgress = 1.0f;
                    } else {
                        iconAlphaProgress = Utilities.mapToRange(progress, OPEN_ICON_ALPHA_THRESHOLD,
                                OPEN_WINDOW_START_CLIP, 1f, 0f, Interpolators.LINEAR);
                        iconAlphaProgress = Utilities.boundToRange(iconAlphaProgress, 0f, 1f);
                    }

                    windowAlpha = 1f - iconAlphaProgress;
                    // The animated rect is taller than it is wide, so the icon square sits
                    // centered in it. For example, a 200×400 rect gives an offset of 100, and
                    // iconRect covers y from top+100 to top+300.
                    verticalOffset = (currentRect.height() - currentRect.width()) / 2f;
                    iconRect.set(currentRect.left, currentRect.top + verticalOffset,
                            currentRect.right,
                            currentRect.top + verticalOffset + currentRect.width());
                    float scaleRatio = currentRect.width() / iconSize;
                    // Grows the icon rect outward by the style bound offset scaled to the current
                    // size. This undoes the inward inset applied to startRect, so the floating
                    // icon's drawn bounds keep the same margin at every size.
                    iconRect.inset(-mDeviceProfile.mStyleBoundOffset * scaleRatio, -mDeviceProfile.mStyleBoundOffset * scaleRatio);
                    if (floatingIconView != null) {
                        floatingIconView.update(iconRect, iconAlphaProgress,
                                progress, 0.2f, 0, true);
                    }

                    // This is half the difference between the window's height and width. It is the
                    // distance from the window top to the top of the centered square crop. For
                    // 1080×2400 it is 660.
                    float heightOffset = (targetBounds.height() - targetBounds.width()) / 2.0f;
                    // The whole window is scaled so its width matches the current rect's width,
                    // which makes the square crop the size of the animated icon.
                    float scale = currentRect.width() / (float)targetBounds.width();
                    matrix.setScale(scale, scale);
                    float finalPositionX = currentRect.left - targetBounds.left + windowPoint.x;
                    float finalPositionY = (currentRect.top + verticalOffset) - targetBounds.top + windowPoint.y;
                    // In multi-window mode, an extra offset shrinks linearly from the gap between
                    // the full available extent and the window's extent (at progress 0) to zero
                    // (at progress 1). It is applied along x for vertical-bar layouts and along y
                    // otherwise.
                    if (mDeviceProfile.isMultiWindowMode) {
                        if (mDeviceProfile.isVerticalBarLayout()) {
                            float widthTargetChange = Utilities.mapRange(progress,
                                    mDeviceProfile.availableWidthPx + mDeviceProfile.getSystemWindowRect().width() - targetBounds.width(), 0);
                            finalPositionX -= widthTargetChange;
                        } else {
                            float heightTargetChange = Utilities.mapRange(progress,
                                    mDeviceProfile.availableHeightPx + mDeviceProfile.getSystemWindowRect().height() - targetBounds.height(), 0);
                            finalPositionY -= heightTargetChange;
                        }
                    }
                    // In the first phase, the crop is the square at heightOffset and the
                    // translation is shifted up by the scaled heightOffset, so that square lands
                    // on iconRect. Its corners use the icon-scaled radius.
                    if (progress < 0.4f) {
                        finalPositionY -= scale * heightOffset;
                        matrix.postTranslate(finalPositionX, finalPositionY);
                        mCropRect.set(0, (int)heightOffset, targetBounds.width(), (int)(targetBounds.width() + heightOffset));
                        progressRadius = iconWindowRadius;
                    } else {
                        // Expand the crop from the icon-shaped square to the full window.
                        float clipAlpha = Utilities.mapToRange(progress,
                                OPEN_WINDOW_START_CLIP, OPEN_WINDOW_STOP_CLIP, 0f, 1f, Interpolators.LINEAR);
                        clipAlpha = Utilities.boundToRange(clipAlpha, 0f, 1f);
                        // clipAlpha maps 0.4..1.0 onto 0..1. For example, at progress 0.7
                        // clipAlpha is 0.5, and the upward shift blends the crop's own offset in
                        // with the scaled offset being removed.
                        float clipProgress = Utilities.mapRange(clipAlpha, 0, heightOffset);
                        float totalProgress = Utilities.mapRange(clipAlpha, heightOffset * scale, 0);
                        finalPositionY = finalPositionY - clipProgress - totalProgress;

                        matrix.postTranslate(finalPositionX, finalPositionY);
                        progressRadius = Utilities.mapRange(clipAlpha, iconWindowRadius, windowRadius);
                        // The crop grows from the square to the full window. With a 1080×2400
                        // target and clipAlpha 0.5, top is 330 and bottom is mapRange(0.5, 1740,
                        // 2400) = 2070.
                        int top = (int)Utilities.mapRange(clipAlpha, heightOffset, 0);
                        int bottom = (int)Utilities.mapRange(clipAlpha, heightOffset + targetBounds.width(), targetBounds.height());
                        mCropRect.set(0, top, targetBounds.width(), bottom);
                    }

                    // Both open-progress fields get the same value here. getWindowCloseStartFactor
                    // reads the window one.
                    mInterruptParam.updateOpenWindowAnimProgress(progress);
                    mInterruptParam.updateOpenAnimProgress(progress);
                    mInterruptParam.setInterruptRectF(currentRect);
                    // Records the time left. For example, a 400 ms animation at progress 0.25
                    // records 300 ms.
                    mInterruptParam.setDuration((long)((1 - progress) * duration));
                    if (DEBUG_LOG) {
                        DebugLog.d(TAG, "normalAndSlowAnim, progress:" + progress + ", windowAlpha:"
                                + windowAlpha + ", iconAlpha:" + iconAlphaProgress + ", cornerRadius:"
                                + progressRadius + ", transX:" + finalPositionX + ", transY:"
                                + finalPositionY + ", currentRect:" + currentRect + ", iconRect:"
                                + iconRect + ", mCropRect:" + mCropRect);
                    }
                } else {
                    // Targets that aren't opening stay in place, uncropped beyond their source
                    // container, opaque and with square corners.
                    matrix.setTranslate(app.position.x, app.position.y);
                    mCropRect.set(app.sourceContainerBounds);
                    progressRadius = 0f;
                    windowAlpha = 1f;
                }

                builder.withAlpha(windowAlpha)
                        .withWindowCrop(mCropRect)
                        .withMatrix(matrix)
                        .withCornerRadius(progressRadius);
                surfaceParams[i] = builder.build();
            }
            // All targets for this frame are applied together in one scheduled transaction.
            surfaceApplier.scheduleApply(surfaceParams);
        });
        openingAnimator.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                DebugLogPUtil.debugLogP("HM_APP_GAP", "launcher",
                        ".activity_start", " begin");
                LauncherUtil.notifySFAnimating(animation.getDuration());
                // Stays true only while the opening animator runs, and the end callback clears it.
                mInterruptParam.setNeedAnimateToCurrent(true);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mInterruptParam.setNeedAnimateToCurrent(false);
                DebugLogPUtil.debugLogP("HM_APP_GAP", "launcher",
                        ".activity_start", " end");
            }
        });
        // Hands InterruptParam to the value animator, which builds the final Animator.
        return openingAnimator.getAnimator(mInterruptParam);
    }

    /**
     * Produces the closing animator. It shrinks the app window from its on-screen bounds toward
     * the matching workspace icon, or toward the screen center when there is none. The crop is
     * narrowed to the icon square first, and then the window fades while the floating icon fades
     * in.
     */
    private Animator normalCloseAnim(RemoteAnimationTargetCompat[] appTargets,
                                     RemoteAnimationTargetCompat[] wallpaperTargets) {
        DebugLog.d(TAG, "getClosingWindowAnimators RemoteAnimationTargetCompat:"
                + Arrays.toString(appTargets));
        boolean hasAppFolder = DeepProtectedAppsManager.getInstance(mLauncher).isHiddenAppsFolderOpen();
        boolean hasToggleBar = mLauncher.isInState(ColorBaseLauncherState.TOGGLE_BAR);
        boolean hasScreenshot = ((com.oppo.launcher.Launcher) mLauncher).getToggleBarManager().hasPendingState();
        // No workspace icon is looked up while the hidden-apps folder is open, the toggle bar is
        // shown, or a toggle-bar state is pending. In those cases the window closes toward the
        // center.
        View taskShortcut = !hasToggleBar && !hasAppFolder && !hasScreenshot ? getWorkspaceView(appTargets, RemoteAnimationTargetCompat.MODE_CLOSING) : null;
        // The icon is used only if it is still attached to a window and the assist screen isn't
        // shown. A detached view falls back to the center path.
        boolean hasTaskShortcut = taskShortcut != null && taskShortcut.isAttachedToWindow() && !((com.oppo.launcher.Launcher) mLauncher).isAssistScreenShown();
        DebugLog.d(TAG, "getClosingWindowAnimators, is workspace view used = " + hasTaskShortcut);
        RectF startRect = new RectF();
        final FloatingIconView floatingIconView =
                hasTaskShortcut ? FloatingIconView.getFloatingIconView(mLauncher, taskShortcut, true, startRect, false)
                        : null;
        DebugLog.d(TAG, "getClosingWindowAnimators, targetBounds = " + startRect);
        boolean isFolderIcon = false;
        // Folder icons keep their start rect without the style inset below, and the frame listener
        // skips the matching outward inset.
        if (taskShortcut instanceof FolderIcon) {
            isFolderIcon = true;
        }
        if (!hasTaskShortcut) {
            // If there is no target for the view, use the center of the screen.
            startRect.set(getCenterTargetBounds());
        } else if (!isFolderIcon){
            // move the start bounds with synthetic insets
            startRect.inset(mDeviceProfile.mStyleBoundOffset, mDeviceProfile.mStyleBoundOffset);
        }

        // These are the closing window's bounds, or the full device screen if no target is
        // closing. A copy is kept because startRectF is changed below.
        RectF startRectF = getClosingSourceWinBounds(appTargets);
        RectF closingSourceWinBounds = new RectF(startRectF);
        // A landscape window is animated from a portrait-shaped start rect
        if (startRectF.height() < startRectF.width()) {
            // Swapping right and bottom transposes a landscape rect that starts at the origin. For
            // example, (0,0,2400,1080) becomes (0,0,1080,2400).
            float temp = startRectF.right;
            startRectF.right = startRectF.bottom;
            startRectF.bottom = temp;
        }

        // In multi-window mode, the start rect is pinned to the far edge of the available area, on
        // the right for vertical-bar layouts and at the bottom otherwise, using the window's size
        // measured from that edge.
        if (mDeviceProfile.isMultiWindowMode) {
            if (mDeviceProfile.isVerticalBarLayout()) {
                startRectF.left = mDeviceProfile.availableWidthPx - closingSourceWinBounds.right;
                startRectF.right = mDeviceProfile.availableWidthPx;
                startRectF.bottom = closingSourceWinBounds.bottom;
            } else {
                startRectF.top = mDeviceProfile.availableHeightPx - closingSourceWinBounds.bottom;
                startRectF.bottom = mDeviceProfile.availableHeightPx;
            }
        }
        RectF endRect = new RectF(startRect);

        // The start factor is 0 unless an open of the same task and view was interrupted. In that
        // case it is 1 minus that open's progress.
        ColorLauncherAppTransitionValueAnimator closingAnimator =
                new ColorLauncherAppTransitionValueAnimator(mInterruptParam.getWindowCloseStartFactor(appTargets, taskShortcut),
                        startRectF, endRect, null /* endView */);
        if (hasTaskShortcut) {
            closingAnimator.addAnimatorListener(floatingIconView.createAnimatorListener());
        }

        // The applier is tied to the floating icon when one exists and to the drag layer
        // otherwise.
        SurfaceTransactionApplier surfaceApplier = new SurfaceTransactionApplier(hasTaskShortcut
                ? floatingIconView : mLauncher.getDragLayer());
        final Matrix matrix = new Matrix();
        final Point mTmpPos = new Point();

        final RecentsView recentsView = (RecentsView) mLauncher.getOverviewPanel();
        final RemoteAnimationTargetCompat runningTaskTarget = getRunningTaskTarget(appTargets);
        // The simulator supplies the rotation matrix and orientation handler that map
        // launcher-space rects into the closing window's space.
        TaskViewSimulator mTaskViewSimulator = new TaskViewSimulator(mLauncher, recentsView.getSizeStrategy());
        mTaskViewSimulator.setDp(mLauncher.getDeviceProfile());
        // Without a running-task match, no preview is set and only the layout rotation applies.
        if (runningTaskTarget != null) {
            mTaskViewSimulator.setPreview(runningTaskTarget);
        }

        int rotation = DefaultDisplay.INSTANCE.get(mLauncher).getInfo().rotation;
        // Only a landscape window on an unrotated display outside multi-window mode is treated as
        // rotated.
        if (rotation == ROTATION_0 && closingSourceWinBounds.width() > closingSourceWinBounds.height()
                && !mDeviceProfile.isMultiWindowMode) {
            // A landscape window on an unrotated display is treated as rotated by 90 degrees.
            rotation = ROTATION_90;
        }
        mTaskViewSimulator.setLayoutRotation(rotation, rotation);
        Matrix toWindowMatrix = new Matrix();
        getTargetWindowPoint(runningTaskTarget);
        // Fills toWindowMatrix with the home-to-window rotation for the chosen rotation. Each
        // frame uses it to map the animated rect into window space.
        mTaskViewSimulator.applyWindowToHomeRotation(toWindowMatrix);
        final PagedOrientationHandler mOrientationHandler = mTaskViewSimulator.getOrientationState().getOrientationHandler();
        PointF tmpPosit = new PointF();
        RectF currentWindowRect = new RectF();
        RectF iconRect = new RectF();
        int[] position = new int[2];
        mLauncher.getDragLayer().getLocationOnScreen(position);
        float iconSize = com.oppo.launcher.Utilities.getStyleIconSize(mLauncher.getResources(),
                mDeviceProfile.iconSizePx);
        float iconRadius = com.oppo.launcher.Utilities.getIconRadius(mLauncher, iconSize);
        float startRadius = mWindowCornerRadius;
        // This is the target corner radius when the window reaches icon size. It is computed by
        // the orientation handler from the window bounds and the icon's size and radius.
        float endRadius = mOrientationHandler.calculateWindowRadiusToHome(closingSourceWinBounds, iconSize, iconRadius);
        // The distance from the window top to its centered square. For 1080×2400 it is 660, and
        // the sign is dropped so landscape bounds give the same value.
        float yOffset = Math.abs((closingSourceWinBounds.height() - closingSourceWinBounds.width())) / 2;
        if (DEBUG_LOG) {
            DebugLog.d(TAG, "getClosingWindowAnimators, targetBounds:" + startRect + ", iconSize:"
                    + iconSize + ", winRadius:" + mWindowCornerRadius + ", iconRadius:" + iconRadius
                    + ", progressWindowRadius:" + endRadius + ", window:" + closingSourceWinBounds
                    + ", rotation:" + rotation);
        }
        final boolean isFolder = isFolderIcon;
        // Runs each frame. currentRect is in launcher space, and currentWindowRect is its rotated
        // copy used for scale and translation.
        closingAnimator.addTransitionUpdateListener((currentRect, progress) -> {
            SyncRtSurfaceTransactionApplierCompat.SurfaceParams[] surfaceParams =
                    new SyncRtSurfaceTransactionApplierCompat.SurfaceParams[appTargets.length];
            float cornerRadius = 0.0f;
            float windowAlpha = 1.0f;
            toWindowMatrix.mapRect(currentWindowRect, currentRect);
            for (int i = 0; i < appTargets.length; i++) {
                RemoteAnimationTargetCompat app = appTargets[i];
                SyncRtSurfaceTransactionApplierCompat.SurfaceParams.Builder builder =
                        new SyncRtSurfaceTransactionApplierCompat.SurfaceParams.Builder(app.leash);
                mTmpPos.set(app.position.x, app.position.y);
                if (app.localBounds != null) {
                    mTmpPos.set(app.localBounds.left, app.localBounds.top);
                }
                if (RemoteAnimationTargetCompat.MODE_CLOSING == app.mode) {
                    // The scale comes from the rotated current rect relative to the original
                    // window bounds, as computed by the orientation handler.
                    float scaleRatio = mOrientationHandler.calculateScale(currentWindowRect, closingSourceWinBounds);
                    float heightOffset = Math.abs((currentWindowRect.height() - currentWindowRect.width())) / 2;
                    // Translation aligns the rotated rect with the window origin. For x, the
                    // absolute value is taken; in multi-window mode it is replaced below.
                    tmpPosit.x = Math.abs(currentWindowRect.left - closingSourceWinBounds.left + mTmpPos.x);
                    tmpPosit.y = currentWindowRect.top - closingSourceWinBounds.top + mTmpPos.y;
                    Log.d(TAG, "getClosingWindowAnimators: transPoint： "
                            + tmpPosit.toString() + ", currentWindowRect = " + currentWindowRect.toShortString());
                    // In multi-window mode, one axis is recomputed from the unrotated currentRect
                    // minus the gap between the display extent, less insets, and the window
                    // extent.
                    if (mDeviceProfile.isMultiWindowMode) {
                        if (mDeviceProfile.isVerticalBarLayout()) {
                            float widthTargetChange = mDeviceProfile.availableWidthPx + mDeviceProfile.getSystemWindowRect().width()
                                    - mDeviceProfile.getInsets().width() - closingSourceWinBounds.width();
                            tmpPosit.x = currentRect.left - widthTargetChange;
                        } else {
                            float heightTargetChange = mDeviceProfile.availableHeightPx + mDeviceProfile.getSystemWindowRect().height()
                                    - mDeviceProfile.getInsets().height() - closingSourceWinBounds.height();
                            tmpPosit.y = currentRect.top - heightTargetChange;
                        }
                    }
                    // After 0.5 the crop stays fully narrowed and the window fades. For example,
                    // at 0.7 the alpha is mapToRange(0.7, 0.5, 0.9, 1, 0) = 0.5; above 0.9 it is
                    // 0.
                    if (progress > CLOSE_WINDOW_STOP_CLIP) {
                        if (progress > CLOSE_ICON_ALPHA_THRESHOLD) {
                            windowAlpha = 0f;
                        } else {
                            windowAlpha = Utilities.mapToRange(progress, CLOSE_WINDOW_STOP_CLIP,
                                    CLOSE_ICON_ALPHA_THRESHOLD, 1f, 0f, Interpolators.LINEAR);
                            windowAlpha = Utilities.boundToRange(windowAlpha, 0f, 1f);
                        }
                        mOrientationHandler.updateWindowCrop(
                                mCropRect, 1.0f, yOffset,
                                closingSourceWinBounds.width(), closingSourceWinBounds.height());
                        // The shift combines the scaled distance to the square with the current
                        // rect's own offset, so the square crop stays on the icon position.
                        mOrientationHandler.applyOffset(tmpPosit, scaleRatio * yOffset - heightOffset);
                        matrix.setScale(scaleRatio, scaleRatio);
                        matrix.postTranslate(tmpPosit.x, tmpPosit.y);
                        cornerRadius = endRadius;
                    } else {
                        float alpha = (Utilities.mapToRange(progress, CLOSE_WINDOW_START_CLIP,
                                CLOSE_WINDOW_STOP_CLIP, 0f, 1f, Interpolators.LINEAR));
                        // Before 0.5, clipAlpha is progress divided by 0.5. At 0.25 it is 0.5, the
                        // radius is halfway between the screen radius and endRadius, and the crop
                        // is halfway narrowed.
                        float clipAlpha = Utilities.boundToRange(alpha, 0f, 1f);
                        cornerRadius = Utilities.mapRange(clipAlpha, startRadius, endRadius);
                        // The offset grows with the scaled square offset and is reduced by the
                        // current rect's own offset, both in proportion to clipAlpha.
                        float clipProgress = Utilities.mapRange(clipAlpha, 0, yOffset * scaleRatio) - Utilities.mapRange(clipAlpha, 0, heightOffset);
                        mOrientationHandler.applyOffset(tmpPosit, clipProgress);
                        mOrientationHandler.updateWindowCrop(
                                mCropRect, clipAlpha, yOffset,
                                closingSourceWinBounds.width(), closingSourceWinBounds.height());
                        matrix.setScale(scaleRatio, scaleRatio);
                        matrix.postTranslate(tmpPosit.x, tmpPosit.y);
                        windowAlpha = 1.0f;
                    }

                    // The icon's alpha is the inverse of the window's, so it appears as the window
                    // fades out between 0.5 and 0.9. Its radius follows the icon's radius scaled
                    // to the current icon width.
                    if (hasTaskShortcut) {
                        float alphaValue = 1 - windowAlpha;
                        iconRect.set(currentRect.left, currentRect.top + heightOffset,
                                currentRect.right,
                                currentRect.top + heightOffset + currentRect.width());
                        float scaleRatioX = currentRect.width() / iconSize;
                        if (!isFolder) {
                            // Folder icons are drawn without the style bound offset.
                            iconRect.inset(-mDeviceProfile.mStyleBoundOffset * scaleRatioX, -mDeviceProfile.mStyleBoundOffset * scaleRatioX);
                        }
                        floatingIconView.update(iconRect, alphaValue, progress,
                                0.5f, iconRadius * (iconRect.width() / iconSize), false);
                    }
                    // Recorded for getWindowOpenStartFactor if the user reopens the same item
                    // mid-close.
                    mInterruptParam.updateCloseWindowAnimProgress(progress);
                    if (DEBUG_LOG) {
                        DebugLog.d(TAG, "getClosingWindowAnimators, progress:" + progress
                                + ", windowAlpha:" + windowAlpha + ", cornerRadius:"
                                + cornerRadius + ", transPoint:" + tmpPosit.toString()
                                + ", currentRect:" + currentRect + ", iconRect:" + iconRect
                                + ", mCropRect:" + mCropRect);
                    }
                } else {
                    cornerRadius = 0.0f;
                    windowAlpha = 1.0f;
                    matrix.setTranslate(mTmpPos.x, mTmpPos.y);
                    // Non-closing targets keep their own origin and localBounds crop (or source
                    // container crop without localBounds) at full alpha and with square corners.
                    mCropRect.set(app.localBounds != null ? app.localBounds : app.sourceContainerBounds);
                }
                builder.withMatrix(matrix)
                        .withAlpha(windowAlpha)
                        .withCornerRadius(cornerRadius)
                        .withWindowCrop(mCropRect);
                surfaceParams[i] = builder.build();
            }
            surfaceApplier.scheduleApply(surfaceParams);
        });

        // Unlike the opening animator, this listener doesn't change InterruptParam.
        closingAnimator.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                DebugLogPUtil.debugLogP("HM_APP_GAP", "launcher",
                        ".activity_exit_normal", " begin");
                LauncherUtil.notifySFAnimating(animation.getDuration());
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                DebugLogPUtil.debugLogP("HM_APP_GAP", "launcher",
                        ".activity_exit_normal", " end");
            }
        });
        return closingAnimator.getAnimator(mInterruptParam);
    }

    /**
     * Only the first closing target is examined. It is returned only if its task id equals the
     * current task key and that key has a base intent with a component; otherwise the result is
     * null.
     */
    private RemoteAnimationTargetCompat getRunningTaskTarget(RemoteAnimationTargetCompat[] appTargets) {
        final Task.TaskKey runningTaskTarget = RecentsModel.INSTANCE.get(mLauncher).getCurrentTaskKey();
        if (runningTaskTarget == null) {
            return null;
        }
        for (RemoteAnimationTargetCompat target : appTargets) {
            if (target.mode == RemoteAnimationTargetCompat.MODE_CLOSING) {
                if (target.taskId != runningTaskTarget.id
                        || runningTaskTarget.baseIntent == null
                        || runningTaskTarget.baseIntent.getComponent() == null) {
                    return null;
                }
                return target;
            }
        }
        return null;
    }

    /**
     * A null target gives the origin.
     */
    private Point getTargetWindowPoint(RemoteAnimationTargetCompat app) {
        if (app == null) {
            return new Point(0, 0);
        }
        return new Point(app.position.x, app.position.y);
    }

    /**
     * Builds the scale-and-fade of launcher content and a callback that restores it. In ALL_APPS,
     * each child of the apps view is animated with scale 0.9. Otherwise, the whole drag layer is
     * animated with scale 0.7. The transY values passed in are not applied by this method.
     */
    @Override
    protected Pair<AnimatorSet, Runnable> getLauncherContentAnimator(boolean isAppOpening,
                                                                     float[] transY) {
        DebugLog.d(TAG, "createLauncherResumeAnimation , isAppOpening " + isAppOpening);
        AnimatorSet launcherContentAnimatorSet = new AnimatorSet();
        Runnable resetCallback;
        if (mLauncher.isInState(LauncherState.ALL_APPS)) {
            AllAppsContainerView appsView = mLauncher.getAppsView();
            DebugLog.d(TAG, "createLauncherResumeAnimation for apps view, child count = "
                    + appsView.getChildCount());
            for (int i = 0; i < appsView.getChildCount(); ++i) {
                View childView = appsView.getChildAt(i);
                // The fast scroller and its popup are left unanimated, and resetAppsView skips
                // them too.
                if (childView.getId() != R.id.fast_scroller_popup
                        && childView.getId() != R.id.fast_scroller) {
                    // Every child scales around the container's pivot, so they shrink toward one
                    // shared center.
                    childView.setPivotX(appsView.getPivotX());
                    childView.setPivotY(appsView.getPivotY());
                    ValueAnimator childViewAnimator =
                            createViewAnimator(childView, isAppOpening, 0.9f);
                    launcherContentAnimatorSet.play(childViewAnimator);
                }
            }
            // A cancel also restores the children. A normal end relies on the caller running
            // resetCallback.
            launcherContentAnimatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationCancel(Animator animation) {
                    DebugLog.d(TAG, "Launcher resume anim in ALL_APPS -- onAnimationCancel!!");
                    resetAppsView();
                }
            });
            resetCallback = this::resetAppsView;
        } else {
            ValueAnimator dragLayerAnimator =
                    createViewAnimator(mDragLayer, isAppOpening, 0.7f);
            launcherContentAnimatorSet.play(dragLayerAnimator);
            mLauncher.getWorkspace().getPageIndicator().pauseAnimations();
            // The hardware layer and paused page indicator last only for the animation.
            // resetContentView undoes both when the set ends.
            mDragLayer.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            launcherContentAnimatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    DebugLog.d(TAG, "CreateLauncherResumeAnimation for dragLayer end.");
                    resetContentView();
                }
            });
            resetCallback = this::resetContentView;
        }
        return new Pair<>(launcherContentAnimatorSet, resetCallback);
    }

    /**
     * Restores the drag layer to full alpha and scale, removes its hardware layer and jumps the
     * page indicator to its end. It is run on animation end and may run again through the returned
     * callback.
     */
    protected void resetContentView() {
        mLauncher.getWorkspace().getPageIndicator().skipAnimationsToEnd();
        mDragLayer.setAlpha(1f);
        mDragLayer.setLayerType(View.LAYER_TYPE_NONE, null);
        mDragLayer.setScaleX(1f);
        mDragLayer.setScaleY(1f);
    }

    /**
     * Sets each apps-view child except the fast scroller views back to scale 1 and alpha 1.
     */
    private void resetAppsView() {
        AllAppsContainerView appsView = mLauncher.getAppsView();
        for (int i = 0; i < appsView.getChildCount(); ++i) {
            View childView = appsView.getChildAt(i);
            if (childView.getId() == R.id.fast_scroller_popup
                    || childView.getId() == R.id.fast_scroller) {
                continue;
            }
            childView.setScaleX(1f);
            childView.setScaleY(1f);
            childView.setAlpha(1f);
        }
    }

    /**
     * Animates one view from the launcher's recorded progress to 1. Opening goes from scale 1 and
     * alpha 1 to viewScale and alpha 0; closing is the reverse. For example, a close with
     * viewScale 0.9 that starts at progress 0.4 begins at scale 0.94 and alpha 0.4.
     */
    private ValueAnimator createViewAnimator(View v, boolean isAppOpening, final float viewScale) {
        // The start value comes from InterruptParam's last same-item check. The window animator
        // must therefore be created first in a transition, as every caller here does, or the start
        // reflects the previous item.
        final ValueAnimator animator = ValueAnimator.ofFloat(mInterruptParam.getLauncherAnimProgress(isAppOpening), 1f);
        // The duration depends on the speed flag and does not depend on the window animator's
        // duration.
        animator.setDuration(ColorLauncherAppTransitionValueAnimator.DURATION_MS[sColorAnimSpeedFlag]);
        animator.setInterpolator(isAppOpening ? ColorLauncherAppTransitionValueAnimator.LAUNCH_APP_OPEN
                : ColorLauncherAppTransitionValueAnimator.LAUNCH_APP_CLOSE);
        float scaleXBegin = isAppOpening ? 1.0f : viewScale;
        float scaleXEnd = isAppOpening ? viewScale : 1.0f;
        float scaleYBegin = isAppOpening ? 1.0f : viewScale;
        float scaleYEnd = isAppOpening ? viewScale : 1.0f;
        float alphaBegin = isAppOpening ? 1F : 0f;
        float alphaEnd = isAppOpening ? 0f : 1f;

        animator.addUpdateListener(valueAnimator -> {
            float progress = (float) valueAnimator.getAnimatedValue();
            v.setScaleX(Utilities.mapRange(progress, scaleXBegin, scaleXEnd));
            v.setScaleY(Utilities.mapRange(progress, scaleYBegin, scaleYEnd));
            v.setAlpha(Utilities.mapRange(progress, alphaBegin, alphaEnd));
            // Progress is stored per direction so a reversed animation of the same item can start
            // from 1 minus it.
            mInterruptParam.updateLauncherAnimProgress(isAppOpening, progress);
        });
        return animator;
    }

    /**
     * Finds the workspace icon for the first target of the given mode. It uses the recents model's
     * current task key when that key matches the target's task and has a component. Otherwise, it
     * falls back to the recent-tasks lookup.
     */
    private View getWorkspaceView(RemoteAnimationTargetCompat[] appTargets, int appTransitionType) {
        final Task.TaskKey runningTaskTarget = RecentsModel.INSTANCE.get(mLauncher).getCurrentTaskKey();
        if (runningTaskTarget == null) {
            return getWorkspaceViewFromRecentInfo(appTargets, appTransitionType);
        }
        for (RemoteAnimationTargetCompat target : appTargets) {
            if (target.mode == appTransitionType) {
                if (target.taskId != runningTaskTarget.id
                        || runningTaskTarget.baseIntent == null
                        || runningTaskTarget.baseIntent.getComponent() == null) {
                    return getWorkspaceViewFromRecentInfo(appTargets, appTransitionType);
                }
                DebugLog.d(TAG, "getWorkspaceView from task key -> "
                        + runningTaskTarget.baseIntent.getComponent()
                        + ", userId = " + runningTaskTarget.userId);
                return mLauncher.getWorkspace().getFirstMatchForAppClose(
                        runningTaskTarget.baseIntent.getComponent().getPackageName(),
                        UserHandle.of(runningTaskTarget.userId));
            }
        }
        return getWorkspaceViewFromRecentInfo(appTargets, appTransitionType);
    }

    /**
     * Looks at no more than three recent tasks of the current user and resolves only the first
     * target of the given mode. It returns null when no recent task matches or the matching task
     * lacks a component.
     */
    private View getWorkspaceViewFromRecentInfo(RemoteAnimationTargetCompat[] appTargets, int appTransitionType) {
        DebugLog.d(TAG, "getWorkspaceViewFromRecentInfo");
        final int currentUserId = android.os.Process.myUserHandle().getIdentifier();
        final List<ActivityManager.RecentTaskInfo> recentTasks = ActivityManagerWrapper.getInstance()
                .getRecentTasks(3, currentUserId);
        int recentTaskHasChecked = 0;
        for (RemoteAnimationTargetCompat target: appTargets) {
            if (target.mode == appTransitionType) {
                for (int i = recentTaskHasChecked; i < recentTasks.size(); ++i) {
                    ActivityManager.RecentTaskInfo task = recentTasks.get(i);
                    if (task.taskId == target.taskId) {
                        if (task.baseIntent == null || task.baseIntent.getComponent() == null) {
                            return null;
                        }
                        return mLauncher.getWorkspace().getFirstMatchForAppClose(
                                task.baseIntent.getComponent().getPackageName(),
                                UserHandle.of(task.userId));
                    }
                }
                return null;
            }
        }
        return null;
    }

    /**
     * Returns a new rect, so callers may change it. The first closing target's localBounds is used
     * when present; otherwise its screen-space bounds are moved to its position. With no closing
     * target, it returns the full device size.
     */
    private RectF getClosingSourceWinBounds(RemoteAnimationTargetCompat[] appTargets) {
        RectF closingWindowRectF =
                new RectF(0, 0, mDeviceProfile.widthPx, mDeviceProfile.heightPx);
        for (RemoteAnimationTargetCompat target : appTargets) {
            if (target.mode == RemoteAnimationTargetCompat.MODE_CLOSING) {
                closingWindowRectF.set(target.screenSpaceBounds);
                if (target.localBounds != null) {
                    closingWindowRectF.set(target.localBounds);
                } else {
                    closingWindowRectF.offsetTo(target.position.x, target.position.y);
                }
                return closingWindowRectF;
            }
        }
        return closingWindowRectF;
    }
    /**
     * Returns an icon-sized rect centered in the available area.
     */
    private RectF getCenterTargetBounds() {
        // For example, with iconSizePx 150 in a 1080×2200 area the result is (465, 1025, 615,
        // 1175). An odd size is rounded down when halved.
        int smallestSize = mDeviceProfile.iconSizePx / 2;
        float centerX = mDeviceProfile.availableWidthPx / 2f;
        float centerY = mDeviceProfile.availableHeightPx / 2f;
        return new RectF(centerX - smallestSize, centerY - smallestSize,
                centerX + smallestSize, centerY + smallestSize);
    }

    /**
     * Re-reads both settings into the static fields.
     */
    private void initAnimSpeedAndDurationScale() {
        sDurationScale = Settings.Global.getFloat(mLauncher.getContentResolver(),
                Settings.Global.ANIMATOR_DURATION_SCALE, 1.0f);

        String colorSpeedStr = Settings.Secure.getString(
                mLauncher.getContentResolver(), "setting_app_startup_anim_speed");

        DebugLog.d(TAG, "initAnimSpeedAndDurationScale from setting -> sDurationScale = "
                + sDurationScale + ", colorSpeedStr = " + colorSpeedStr);

        // With the secure setting absent or empty, the flag is 0 when the device defaults to quick
        // speed, lacks high refresh rate, or runs the lightweight OS, and 1 otherwise.
        if (TextUtils.isEmpty(colorSpeedStr)) {
            sColorAnimSpeedFlag = FeatureOption.isSupportAnimSpeedQuickDefault()
                    || !com.oppo.launcher.Utilities.isSupportHighRefreshRate(mLauncher)
                    || FeatureOption.isLightWeightOS() ? 0 : 1;
        } else {
            // Only the text before the first hyphen is parsed, so "2-x" gives 2. A non-numeric
            // prefix throws NumberFormatException out of this method.
            sColorAnimSpeedFlag = Integer.parseInt(colorSpeedStr.split("-")[0]);
        }
    }

    @Override
    public void onDestroy() {
        // Stops settings callbacks and drops the cached task view held by InterruptParam.
        mLauncher.getContentResolver().unregisterContentObserver(mObserer);
        if (mInterruptParam != null) {
            mInterruptParam.clearCacheView();
        }
    }

    @Override
    WrappedAnimationRunnerImpl getWallpaperIntraOpenRunner() {
        return new WallpaperIntraOpenLauncherAnimationRunner(mHandler, false);
    }

    /**
     * Runs the open and close animations for transitions inside the launcher's wallpaper task. It
     * opens when the launcher hasn't been resumed and closes otherwise, adding the launcher
     * content animation in both cases.
     */
    class WallpaperIntraOpenLauncherAnimationRunner implements WrappedAnimationRunnerImpl {
        private final Handler mHandler;
        private final boolean mFromUnlock;

        public WallpaperIntraOpenLauncherAnimationRunner(Handler handler, boolean fromUnlock) {
            mHandler = handler;
            mFromUnlock = fromUnlock;
        }

        @Override
        public void onCreateAnimation(RemoteAnimationTargetCompat[] appTargets,
                                      RemoteAnimationTargetCompat[] wallpaperTargets, LauncherAnimationRunner.AnimationResult result) {
            AnimatorSet anim = null;
            DebugLog.d(TAG, "WallpaperIntraOpenLauncherAnimationRunner create animation, "
                    + "launcher resume state, " + mLauncher.hasBeenResumed());
            // The not-resumed branch animates an app opening. It uses the workspace icon that
            // matches the opening task as the source view, which may be null and then falls back
            // to the screen center.
            if (!mLauncher.hasBeenResumed()) {
                anim = new AnimatorSet();
                boolean launcherIsATargetWithModeClosing = launcherIsATargetWithMode(appTargets,
                        RemoteAnimationTargetCompat.MODE_CLOSING);
                // Registered before the window animator is built, so the state manager tracks the
                // whole set.
                mLauncher.getStateManager().setCurrentAnimation(anim);
                Rect targetBounds = getWindowTargetBounds(appTargets);
                boolean launcherTaskStartsBelow = true;
                for (int i = 0; i < appTargets.length; i++) {
                    if (appTargets[i].mode == RemoteAnimationTargetCompat.MODE_OPENING) {
                        launcherTaskStartsBelow &= appTargets[i].isTranslucent;
                    }
                    if (!launcherTaskStartsBelow) {
                        break;
                    }
                }
                // The same translucency rule as in composeIconLaunchAnimator decides the value
                // passed as launcherTaskStartsBelow.
                anim.play(getOpeningWindowAnimators(getWorkspaceView(appTargets, RemoteAnimationTargetCompat.MODE_OPENING), appTargets, null,
                        targetBounds, !launcherTaskStartsBelow));

                // Now use the app targets to animate the content of the launcher.
                // start from 0, disable transY.
                float[] contentTransY = new float[]{0f, 0f};
                // No translation is wanted here, so both transY entries are 0.
                Pair<AnimatorSet, Runnable> contentAnimator = getLauncherContentAnimator(
                        true /* isAppOpening */, contentTransY);
                anim.play(contentAnimator.first);
                anim.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        contentAnimator.second.run();
                    }
                });

                // When the launcher itself is closing, the force-invisible listener is attached to
                // the set.
                if (launcherIsATargetWithModeClosing) {
                    anim.addListener(mForceInvisibleListener);
                }
            } else {
                if (mLauncher.hasSomeInvisibleFlag(8)) {
                    mLauncher.addForceInvisibleFlag(4);
                    mLauncher.getStateManager().moveToRestState();
                }

                // A provider animation takes priority. The default closing window animation is
                // built only when there is no provider or it returns null.
                if (mRemoteAnimationProvider != null) {
                    anim = mRemoteAnimationProvider.createWindowAnimation(appTargets, wallpaperTargets);
                }
                if (anim == null) {
                    anim = new AnimatorSet();
                    anim.play(getClosingWindowAnimators(appTargets, wallpaperTargets));

                    // Set the launcher animation when launcher is opening or force invisible.
                    if (launcherIsATargetWithMode(appTargets, RemoteAnimationTargetCompat.MODE_OPENING)
                            || mLauncher.isForceInvisible()) {
                        // The set is registered with the state manager only when the launcher is
                        // an opening target or is force-invisible.
                        mLauncher.getStateManager().setCurrentAnimation(anim);
                    }
                }
                // The closing content animation is added in every case, including when the
                // provider supplied the window animation.
                Pair<AnimatorSet, Runnable> contentAnimator = getLauncherContentAnimator(
                        false /* isAppOpening */, new float[] {0, 0} /* transY */);
                anim.play(contentAnimator.first);
                anim.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        contentAnimator.second.run();
                    }
                });
                mLauncher.clearForceInvisibleFlag(15);
            }
            // Hands the finished set back together with the launcher. In the resumed branch the
            // set is always non-null by this point.
            result.setAnimation(anim, mLauncher);
        }

        @Override
        public Handler getHandler() {
            return mHandler;
        }
    }

    /**
     * Listens for changes to the global animator duration scale and the secure speed setting,
     * including descendant URIs, and calls back on the outer class's handler.
     */
    private class ColorLauncherAppTransitionObserver extends ContentObserver {
        private final Uri mAnimationDurationScaleUri = Settings.Global.getUriFor(
                Settings.Global.ANIMATOR_DURATION_SCALE);

        private final Uri mColorAnimSpeedFlagUri = Settings.Secure.getUriFor(
                "setting_app_startup_anim_speed");

        public ColorLauncherAppTransitionObserver() {
            super(ColorLauncherAppTransitionManagerImpl.this.mHandler);

            ContentResolver resolver = mLauncher.getContentResolver();
            // Registration happens in the constructor, so creating the observer is enough for it
            // to start. onDestroy removes both registrations with one unregister call.
            resolver.registerContentObserver(mAnimationDurationScaleUri, true, this);
            resolver.registerContentObserver(mColorAnimSpeedFlagUri, true, this);
        }

        @Override
        public void onChange(boolean selfChange) {
            // Reloads both values no matter which URI changed.
            initAnimSpeedAndDurationScale();
            super.onChange(selfChange);
        }
    }

    /**
     * Progress store that lets a reverse transition pick up an interrupted one. Window and
     * launcher progress for each direction default to 1, which means finished. A start factor of 1
     * minus a finished progress is 0, so a fresh animation runs from the beginning. It also keeps
     * one cached task-to-view pair to tell whether a reverse targets the same item.
     */
    public static class InterruptParam {
        private static final float PROGRESS_END = 1.0f;
        private static final float PROGRESS_START = 0.0f;

        /**
         * A weak reference, so this object does not keep the Launcher reachable. Callers check for
         * a cleared reference.
         */
        private WeakReference<Launcher> mWrfLauncher;
        private float mCloseWindowAnimProgress = 1.0f;
        private float mOpenWindowAnimProgress = 1.0f;
        private float mCloseLauncherAnimProgress = 1.0f;
        private float mOpenLauncerAnimProgress = 1.0f;

        /**
         * Holds no more than one entry, because checkSameItem clears the map before each insert.
         */
        private HashMap<Integer, View> mCachedViewMap = new HashMap<>();

        /**
         * Set by every checkSameItem call. getLauncherAnimProgress reads the last result.
         */
        private boolean mIsSameItem = true;

        private boolean mNeedAnimateToCurrent = false;

        private RectF mInterruptRectF = new RectF();

        private static final long RESET_PROGRESS_WHEN_ANIMATION_CANCEL_DELAY = 50L; // ms

        private long mDuration = 0;

        private AnimatorSet mIconLaunchAnimation = null;

        /**
         * Starts at 0, unlike the window and launcher progress fields, and is only written by the
         * opening frame listener.
         */
        private float mOpenAnimProgress = 0;

        private InterruptParam(Launcher c) {
            mWrfLauncher = new WeakReference<>(c);
        }

        /**
         * Resets all progress to finished 50 ms later on the main thread. Nothing happens if the
         * Launcher is gone.
         */
        void resetCacheProgressWhenAnimationCancel() {
            if (mWrfLauncher == null || mWrfLauncher.get() == null) {
                DebugLog.d(TAG, "resetCacheProgressWhenAnimationCancel null");
                return;
            }
            mWrfLauncher.get()
                    .getMainThreadHandler()
                    .postDelayed(() -> {
                        DebugLog.d(TAG, "resetCacheProgressWhenAnimationCancel, success");
                        clean();
                    }, RESET_PROGRESS_WHEN_ANIMATION_CANCEL_DELAY);
        }

        void setIconLaunchAnimation(AnimatorSet anim) {
            mIconLaunchAnimation = anim;
        }

        public AnimatorSet getIconLaunchAnimation() {
            return mIconLaunchAnimation;
        }

        void setDuration(long duration) {
            mDuration = duration;
        }

        public long getDuration() {
            return mDuration;
        }

        void setInterruptRectF(RectF rect) {
            mInterruptRectF.set(rect);
        }

        public RectF getInterruptRectF() {
            return mInterruptRectF;
        }

        public boolean isNeedAnimateToCurrent() {
            return mNeedAnimateToCurrent;
        }

        public void setNeedAnimateToCurrent(boolean needAnimateToCurrent) {
            this.mNeedAnimateToCurrent = needAnimateToCurrent;
        }

        void updateOpenAnimProgress(float open) {
            mOpenAnimProgress = open;
        }

        public float getOpenAnimProgress() {
            return mOpenAnimProgress;
        }

        void updateOpenWindowAnimProgress(float open) {
            mOpenWindowAnimProgress = open;
        }

        void updateCloseWindowAnimProgress(float close) {
            mCloseWindowAnimProgress = close;
        }

        void updateLauncherAnimProgress(boolean isAppOpening, float progress) {
            if (isAppOpening) {
                mOpenLauncerAnimProgress = progress;
            } else {
                mCloseLauncherAnimProgress = progress;
            }
        }

        /**
         * For example, if a close of the same task and view stopped at progress 0.3, the open
         * starts at 0.7. A different item resets all progress and returns 0.
         */
        float getWindowOpenStartFactor(RemoteAnimationTargetCompat[] appTargets, View v) {
            if (checkSameItem(v, parseTaskId(appTargets, RemoteAnimationTargetCompat.MODE_OPENING))) {
                return PROGRESS_END - mCloseWindowAnimProgress;
            }
            clean();
            return PROGRESS_START;
        }

        /**
         * The mirror of getWindowOpenStartFactor. It uses the open window progress and the first
         * closing target's task id.
         */
        float getWindowCloseStartFactor(RemoteAnimationTargetCompat[] appTargets, View v) {
            if (checkSameItem(v, parseTaskId(appTargets, RemoteAnimationTargetCompat.MODE_CLOSING))) {
                return PROGRESS_END - mOpenWindowAnimProgress;
            }
            clean();
            return PROGRESS_START;
        }

        /**
         * For the same item, this is 1 minus the opposite direction's launcher progress. For
         * example, opening after a close that reached 0.6 starts at 0.4. For a different item it
         * starts at 0.
         */
        float getLauncherAnimProgress(boolean isAppOpening) {
            float progress = mIsSameItem ? (PROGRESS_END - (isAppOpening ? mCloseLauncherAnimProgress : mOpenLauncerAnimProgress)) : PROGRESS_START;
            DebugLog.d(TAG, "getLauncherAnimProgress, isOpening:" + isAppOpening
                    + ", isSameItem:" + mIsSameItem + ", progress:" + progress);
            return progress;
        }

        /**
         * Returns the task id of the first target with the given mode, or -1 if there is none.
         */
        private int parseTaskId(RemoteAnimationTargetCompat[] apps, int type) {
            for (RemoteAnimationTargetCompat app : apps) {
                if (app.mode == type) {
                    return app.taskId;
                }
            }
            return -1;
        }

        /**
         * Returns true only when this task id is cached with an equal view. In every other case,
         * including a task id of -1, the cache is replaced with this pair and the result is false,
         * so an immediate repeat call with the same pair returns true.
         */
        private boolean checkSameItem(View testView, int testTaskId) {
            if (testTaskId != -1) {
                if (mCachedViewMap.containsKey(testTaskId)) {
                    View savedView = mCachedViewMap.get(testTaskId);
                    if (savedView != null && savedView.equals(testView)) {
                        mIsSameItem = true;
                        return mIsSameItem;
                    }
                    DebugLog.d(TAG, "checkSameItem not same view");
                } else {
                    DebugLog.d(TAG, "checkSameItem not same taskId, taskId:" + testTaskId);
                }
            } else {
                DebugLog.d(TAG, "checkSameItem not same taskId invalid");
            }
            clearCacheView();
            mCachedViewMap.put(testTaskId, testView);
            mIsSameItem = false;
            return mIsSameItem;
        }

        private void clearCacheView() {
            mCachedViewMap.clear();
        }

        /**
         * Marks every recorded progress as finished. It leaves the cached view and the same-item
         * flag unchanged.
         */
        private void clean(){
            mCloseWindowAnimProgress = PROGRESS_END;
            mOpenWindowAnimProgress = PROGRESS_END;
            mCloseLauncherAnimProgress = PROGRESS_END;
            mOpenLauncerAnimProgress = PROGRESS_END;
        }
    }
}
