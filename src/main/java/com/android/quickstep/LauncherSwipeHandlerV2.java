/*
 * Ends a swipe-up gesture by choosing the home animation and then finishing the recents animation,
 * either to home or into a zoom window. When the launcher activity exists,
 * createHomeAnimationFactory finds the workspace icon for the running task's package and user, and
 * builds a floating icon for the window to shrink into. Going home also plays a staggered
 * workspace animation. Without the activity, it returns an empty animation and asks RecentsView to
 * start home once the launcher is present or the handler is invalidated. Both finish methods hand
 * their callback to the recents animation controller.
 */
package com.android.quickstep;

import android.animation.AnimatorSet;
import android.content.Context;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.UserHandle;
import android.view.View;

import com.android.launcher3.BaseQuickstepLauncher;
import com.android.launcher3.CellLayout;
import com.android.launcher3.LauncherState;
import com.android.launcher3.Workspace;
import com.android.launcher3.anim.AnimatorPlaybackController;
import com.android.launcher3.folder.FolderIcon;
import com.android.launcher3.statemanager.StatefulActivity;
import com.android.launcher3.views.FloatingIconView;
import com.android.quickstep.views.RecentsView;
import com.android.quickstep.views.TaskView;
import com.android.systemui.shared.system.InputConsumerController;
import com.coloros.quickstep.gesture.ColorBaseSwipeUpHandler;
import com.coloros.quickstep.rapidreaction.ZoomWindowData;
import com.coloros.quickstep.utils.ColorStaggeredWorkspaceAnim;
import com.coloros.quickstep.utils.LogUtils;
import com.oplus.zoomwindow.OplusZoomWindowManager;

public class LauncherSwipeHandlerV2 extends ColorBaseSwipeUpHandler<BaseQuickstepLauncher,
        RecentsView<? extends StatefulActivity<?>>> {
    private static final String TAG = "LauncherSwipeHandlerV2";

    public LauncherSwipeHandlerV2(Context context, RecentsAnimationDeviceState deviceState,
                                  TaskAnimationManager taskAnimationManager, GestureState gestureState, long touchTimeMs,
                                  boolean continuingRecentsAnimation, InputConsumerController inputConsumer) {
        super(context, deviceState, taskAnimationManager, gestureState, touchTimeMs,
                continuingRecentsAnimation, inputConsumer);
    }

    @Override
    protected HomeAnimationFactory createHomeAnimationFactory(long duration) {
        if (mActivity != null) {
            View targetView = null;
            TaskView taskView = mRecentsView.getRunningTaskView();
            // A task whose key has no component cannot be matched to an icon, so targetView stays
            // null and the generic window target is used.
            if (taskView != null && taskView.getTask().key.getComponent() != null) {
                targetView = mActivity.getWorkspace().getFirstMatchForAppClose(
                        taskView.getTask().key.getComponent().getPackageName(),
                        UserHandle.of(taskView.getTask().key.userId));
            }

            RectF iconLocation = new RectF();
            // The icon is used only if it is attached and laid out with a nonzero size. Otherwise
            // no floating view is made and the window shrinks toward the default target rect.
            final boolean canUseWorkspaceView = targetView != null
                    && targetView.isAttachedToWindow()
                    && targetView.getHeight() > 0
                    && targetView.getWidth() > 0;
            FloatingIconView floatingIconView = canUseWorkspaceView ? FloatingIconView.getFloatingIconView(
                    mActivity, targetView, true, iconLocation, false)
                    : null;
            final boolean isFolderIcon = targetView instanceof FolderIcon;
            if (floatingIconView != null) {
                // The tag records whether the target is a folder, read back as a Boolean from the
                // view.
                floatingIconView.setTag(Boolean.valueOf(isFolderIcon));
            }
            // These run while the factory is created, before any animation frame, so the back
            // arrow is hidden for the whole return animation.
            mActivity.getRootView().setForceHideBackArrow(true);
            mActivity.setHintUserWillBeActive();

            return new HomeAnimationFactory(floatingIconView) {
                @Override
                public RectF getWindowTargetRect() {
                    if (canUseWorkspaceView) {

                        // The rect is copied so the inset never changes the captured iconLocation,
                        // and repeated calls return the same result.
                        RectF position = new RectF(iconLocation);
                        if (!isFolderIcon) {
                            // A non-folder icon is inset on every side. For example, a 100x100
                            // bound with an offset of 5 becomes 90x90.
                            position.inset(mDp.mStyleBoundOffset, mDp.mStyleBoundOffset);
                        }
                        return position;
                    } else {
                        return super.getWindowTargetRect();
                    }
                }

                @Override
                public AnimatorPlaybackController createActivityAnimationToHome() {
                    // The duration is twice the larger screen dimension in pixels, so a 1080x2400
                    // display gives 4800.
                    long appearDuration = Math.max(mDp.widthPx, mDp.heightPx) * 2;
                    return mActivity.getStateManager().createAnimationToNewWorkspace(
                            LauncherState.NORMAL, appearDuration, 0);
                }

                @Override
                public void playAtomicAnimation(float velocity) {
                    Workspace workspace = mActivity.getWorkspace();
                    if (workspace == null) {
                        LogUtils.w(TAG, "playAtomicAnimation: launcher has no workspace.");
                        return;
                    }
                    // The current page's child is taken as the visible CellLayout. If it is
                    // missing, the staggered animation is skipped and a warning is logged.
                    CellLayout cellLayout = (CellLayout) workspace.getChildAt(workspace.getCurrentPage());
                    if (cellLayout == null) {
                        LogUtils.w(TAG, "playAtomicAnimation: launcher.workspace has no cellLayout.");
                        return;
                    }
                    new ColorStaggeredWorkspaceAnim(mActivity, velocity, true).start();
                }
            };
        }

        // With no activity, an empty AnimatorSet wrapped with the requested duration still gives
        // the caller a controller to drive.
        HomeAnimationFactory homeAnimFactory = new HomeAnimationFactory(null) {
            @Override
            public AnimatorPlaybackController createActivityAnimationToHome() {
                return AnimatorPlaybackController.wrap(new AnimatorSet(), duration);
            }
        };

        // Home is started by the state callback, once the launcher appears or the handler is
        // invalidated, rather than by the animation.
        mStateCallback.addChangeListener(STATE_LAUNCHER_PRESENT | STATE_HANDLER_INVALIDATED,
                isPresent -> mRecentsView.startHome());

        return homeAnimFactory;
    }

    @Override
    protected void finishRecentsControllerToHome(Runnable callback) {
        mRecentsAnimationController.finish(true, callback, true);
    }

    @Override
    protected void finishRecentsControllerToZoom(Runnable callback, ZoomWindowData data) {
        // Any Throwable from the toast call is caught and only logged, so finishZoom still runs
        // even if the zoom window service call fails.
        try {
            OplusZoomWindowManager.getInstance().handleShowCompatibilityToast(
                    mGestureState.getRunningTask().topActivity.flattenToShortString(),
                    UserHandle.myUserId(), mContext.getPackageName(), new Bundle(), 1);
        } catch (Throwable t) {
            LogUtils.d(TAG, "isZoomWindowSupported: method error");
        }
        mRecentsAnimationController.finishZoom(true, callback, true, data);
    }
}
