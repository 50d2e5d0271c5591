package com.android.launcher3;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.content.Context;
import android.os.Handler;

import com.android.systemui.shared.system.RemoteAnimationRunnerCompat;
import com.android.systemui.shared.system.RemoteAnimationTargetCompat;

/**
 * The runner that the system calls for a remote animation: it has {@link WrappedAnimationRunnerImpl}
 * build the animation on its handler and tells the system when that animation ends or is dropped.
 */
public class LauncherAnimationRunner implements RemoteAnimationRunnerCompat {

    private final Handler mHandler;
    private final WrappedAnimationRunnerImpl mImpl;
    private final boolean mStartAtFrontOfQueue;
    private AnimationResult mAnimationResult;

    public LauncherAnimationRunner(WrappedAnimationRunnerImpl impl, boolean startAtFrontOfQueue) {
        mHandler = impl.getHandler();
        mImpl = impl;
        mStartAtFrontOfQueue = startAtFrontOfQueue;
    }

    @Override
    public void onAnimationStart(RemoteAnimationTargetCompat[] appTargets,
            RemoteAnimationTargetCompat[] wallpaperTargets, Runnable runnable) {
        Runnable r = () -> {
            finishExistingAnimation();
            mAnimationResult = new AnimationResult(runnable);
            mImpl.onCreateAnimation(appTargets, wallpaperTargets, mAnimationResult);
        };
        if (mStartAtFrontOfQueue) {
            mHandler.postAtFrontOfQueue(r);
        } else {
            mHandler.post(r);
        }
    }

    private void finishExistingAnimation() {
        if (mAnimationResult != null) {
            mAnimationResult.finish();
            mAnimationResult = null;
        }
    }

    /** The system dropped the animation: the running one ends at once. */
    @Override
    public void onAnimationCancelled() {
        mHandler.post(this::finishExistingAnimation);
    }

    /** The animation that the launcher built; its end tells the system. */
    public static final class AnimationResult {

        private final Runnable mFinishRunnable;

        private AnimatorSet mAnimator;
        private boolean mFinished = false;
        private boolean mInitialized = false;

        private AnimationResult(Runnable finishRunnable) {
            mFinishRunnable = finishRunnable;
        }

        private void finish() {
            if (!mFinished) {
                mFinishRunnable.run();
                mFinished = true;
            }
        }

        /** Starts {@code animation}, or tells the system at once that there is none. */
        public void setAnimation(AnimatorSet animation, Context context) {
            if (mInitialized) {
                throw new IllegalStateException("Animation already initialized");
            }
            mInitialized = true;
            mAnimator = animation;
            if (mAnimator == null) {
                finish();
            } else if (mFinished) {
                // The animation was cancelled before it was built: jump to its end.
                mAnimator.start();
                mAnimator.end();
            } else {
                mAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        finish();
                    }
                });
                mAnimator.start();
            }
        }
    }
}
